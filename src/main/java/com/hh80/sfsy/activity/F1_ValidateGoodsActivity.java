/*
 * Lets the user enter a pickup code and have it checked on the server. Tapping the button rejects
 * an empty field with a centred toast. Otherwise it builds a new model, registers this activity as
 * its listener, sends the code and disables the button. The reply arrives in OnMessageResponse,
 * which re-enables the button and, when the model reports success, opens the history screen with
 * the sent code.
 */
package com.hh80.sfsy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.hh80.BeeFramework.activity.BaseActivity;
import com.hh80.BeeFramework.model.BusinessResponse;
import com.hh80.BeeFramework.view.ToastView;
import com.hh80.sfsy.R;
import com.hh80.sfsy.model.ValidateGoodsModel;

import org.json.JSONException;
import org.json.JSONObject;

public class F1_ValidateGoodsActivity extends BaseActivity  implements
        BusinessResponse {
    private EditText et_code;
    private Button btncode;
    /**
     * Replaced on each submit; OnMessageResponse reads its status and code, so it is set before
     * any reply can arrive.
     */
    private ValidateGoodsModel validateGoodsModel;
    private ImageView back;
    private WebView webView;
    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.f1_validate_goods);
        title = (TextView) findViewById(R.id.top_view_text);
        title.setText("提货管理");
        back = (ImageView) findViewById(R.id.top_view_back);
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        et_code = (EditText) findViewById(R.id.et_code);
        btncode = (Button) findViewById(R.id.btncode);
        btncode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Only a zero length is refused, so a code made of spaces is still sent.
                if(et_code.getText().toString().length() == 0){
                    ToastView toast = new ToastView(F1_ValidateGoodsActivity.this, "提货码不能为空!");
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }else{
                    validateGoodsModel = new ValidateGoodsModel(F1_ValidateGoodsActivity.this);
                    // Registered before the request goes out so the reply is delivered here.
                    validateGoodsModel.addResponseListener(F1_ValidateGoodsActivity.this);
                    validateGoodsModel.validateGoods(et_code.getText().toString());
                    // No second request until this one is answered.
                    btncode.setEnabled(false);
                }
            }
        });

    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
            throws JSONException {
        // Replies for any other URL are ignored.
        if(url.endsWith("/order/thcode")){
            // Re-enabled on failure too, so the user can retry.
            btncode.setEnabled(true);
            // Any value other than 1 leaves the user on this screen, and this method shows no
            // message for it.
            if (validateGoodsModel.responseStatus.succeed == 1) {

                Intent intent = new Intent(getBaseContext(), E6_HistoryExchangeActivity.class);
                intent.putExtra("flag", "finished");
                intent.putExtra("butype", "exchange_goods");
                // The code that was sent, not what the field holds now.
                intent.putExtra("code", validateGoodsModel.code);
                startActivity(intent);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        }
    }

}
