/*
 * Runs the checkout screen for a points-priced order. onCreate builds the views and has a
 * ShoppingCartModel request check-order data. OnMessageResponse receives the reply and calls
 * setInfo, which lists the goods, totals their points, shows the address and picks the default
 * payment and shipping. If the server answers with error 10001, the new-address screen opens, and
 * onActivityResult repeats the check-order request. Submit sends the flow-done request with the
 * chosen payment, shipping, shipping type and invoice fields; on success it shows a toast, opens
 * the main activity and finishes.
 */
package com.hh80.sfsy.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.hh80.BeeFramework.activity.BaseActivity;
import com.hh80.BeeFramework.model.BusinessResponse;
import com.hh80.BeeFramework.view.MyDialog;
import com.hh80.BeeFramework.view.ToastView;
import com.hh80.sfsy.EcmobileApp;
import com.hh80.sfsy.EcmobileManager;
import com.hh80.sfsy.R;
import com.hh80.sfsy.model.OrderModel;
import com.hh80.sfsy.model.ShoppingCartModel;
import com.hh80.sfsy.protocol.BONUS;
import com.hh80.sfsy.protocol.ORDER_INFO;
import com.hh80.sfsy.protocol.PAYMENT;
import com.hh80.sfsy.protocol.SHIPPING;
import com.hh80.sfsy.protocol.STATUS;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class C4_CheckOutSingleBuyActivity extends BaseActivity implements View.OnClickListener,BusinessResponse  {

	/**
	 * Request code for the new-address screen, matched again in onActivityResult to retry
	 * check-order.
	 */
	private static final int REQUEST_ADDRESS_LIST = 1;
	private static final int REQUEST_PAYMENT = 2;
	private static final int REQUEST_Distribution = 3;
	private static final int REQUEST_BONUS = 4;
	private static final int REQUEST_INVOICE = 5;
	private static final int REQUEST_RedEnvelope = 6;
	private static final int REQUEST_ALIPAY = 7;
	private static final int REQUEST_Pay_Web = 8;
	private static final int REQUEST_UPPay = 10;

	private TextView title;						//标题

	private ImageView back;

	private LinearLayout body;					//商品

	private TextView totalPriceTextView;		
	
	private TextView   totalIntegralTextView;

	private RadioGroup rdshipping;

	private Button submit;						//提交按钮
	
	private OrderModel orderModel;
	private ShoppingCartModel shoppingCartModel;
	
	/**
	 * Starts as "1", the value the radio listener gives the pickup button, so it is sent as-is if
	 * the user never changes the selection.
	 */
	private String shipping_type="1";
	private String scoreNum=null;
	private String scoreChangedMoney=null;
	private String scoreChangedMoneyFormated=null;
	private  TextView integralname;
	private TextView name;					//姓名
	private TextView address;				//地址
	
	private float   totalGoodsPrice;		//价格
	
	/**
	 * Sum of exchange_integral over the listed goods, rebuilt from zero on every setInfo call.
	 */
	private int     totalGoodsIntegral;		//积分	

	private SharedPreferences shared;
	private SharedPreferences.Editor editor;
	
	private ORDER_INFO order_info;

	private LinearLayout user;

	private LinearLayout dis;
	private TextView dis_type;
	private LinearLayout pay;
	private TextView pay_type;
	private LinearLayout redPaper;
	private TextView redPaper_name;
	private LinearLayout invoice;
	private TextView invoice_message;
	private TextView fees;
	private TextView coupon;
	private TextView goods_num;
	private PAYMENT payment;
	private SHIPPING shipping;
	private TextView phoneNum;
	private LinearLayout score;
	private ImageView arrow_balance_score;
	private ImageView arrow_balance_redpocket;
	private TextView text_balance_score;
	private TextView text_balance_redPaper;

	private TextView score_num;
	private TextView bonus_text;
	private LinearLayout goods;

	private BONUS selectedBONUS;		//红包
	        
	private MyDialog mDialog;

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Invoice values start at -1 and null; submit turns the ints into strings, so untouched values
	 * are sent as "-1" and null.
	 */
	private int   inv_type=-1;

	private int   inv_content = -1;
	private String   inv_payee = null; 
	private String UPPay_mMode = "00";
	private String paymentJSONString;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.c4_check_out_singlebuy);
		
		//初始化标题
		title = (TextView) findViewById(R.id.top_view_text);
		String set = getBaseContext().getResources().getString( R.string.shopcarfooter_settleaccounts );
		title.setText( set );
		back = (ImageView) findViewById(R.id.top_view_back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();				
			}
		});

		//商品
		body = (LinearLayout) findViewById(R.id.balance_body);

		totalPriceTextView = (TextView) findViewById(R.id.balance_total);
		
		totalIntegralTextView=(TextView) findViewById(R.id.integral_total);
		
		//按钮
		submit = (Button) findViewById(R.id.balance_submit);
		submit.setOnClickListener(this);

	
		rdshipping = (RadioGroup)findViewById(R.id.radioShipping);		
		// Keeps shipping_type in step with the radio group, since submit reads the field and not
		// the group.
		rdshipping.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				// The pickup button maps to "1" and any other checked button maps to "2".
				if (group.getCheckedRadioButtonId() == R.id.radioShipping_zt){
						shipping_type="1";
				} else {						
					shipping_type="2";
				}
				
			}				
		});		
		
		//name address
		name = (TextView) findViewById(R.id.balance_name);
		integralname = (TextView) findViewById(R.id.balance_integralname);
		address = (TextView) findViewById(R.id.balance_address);
		// On a fresh instance the field is still null, so the check-order request goes out and
		// setInfo runs later from OnMessageResponse.
		if(shoppingCartModel == null){
			shoppingCartModel = new ShoppingCartModel(this);
			shoppingCartModel.addResponseListener(this);
			shoppingCartModel.exchangeZTCheckOrder();
		} else {
			setInfo();
		}

		//订单
		orderModel = new OrderModel(C4_CheckOutSingleBuyActivity.this);
		orderModel.addResponseListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//提交
		case R.id.balance_submit:
			//调取接口
			ToastView toast ;
			Resources resources = getBaseContext().getResources();
			// shipping is only set by setInfo, so a tap before check-order succeeds just shows a
			// warning.
			if (shipping==null) {
			     toast = new ToastView(this, resources.getString(R.string.warn_no_shipping) );
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			    break;
		    }
			// The request is sent only when the payment and shipping pair passes the
			// cash-on-delivery check; otherwise a toast explains the refusal.
			if (checkCashOnDeliverOk(payment, shipping)) {
			// Arguments go in the order payment id, shipping id, shipping type, scoreNum, then
			// invoice type, payee and content.
			shoppingCartModel.exchangeZTFlowDone(payment.pay_id,
												 shipping.shipping_id,	
												 shipping_type,
												 scoreNum,			
												 inv_type+"",
												 inv_payee,
												 inv_content+"");
			} else {
				toast = new ToastView(this, "该配送方式不支持货到付款");
			       toast.setGravity(Gravity.CENTER, 0, 0);
			       toast.show();
				break;				
			}
			break;
		}
	}
	
	/**
	 * Returns false only when both arguments are non-null, the payment has is_cod "1" and the
	 * shipping has support_cod "0". A null argument or any other pair returns true, for example
	 * is_cod "1" with support_cod "1".
	 */
	public boolean checkCashOnDeliverOk(PAYMENT payment, SHIPPING shipping) {

		if (payment != null && shipping != null) {
			if (payment.is_cod.equals("1") && shipping.support_cod.equals("0")) {
				return false;
			}
		}

		return true;
	}	


	//设置商品，地址与调取结算中心的数据
	public void setInfo(){
		//清空商品
		body.removeAllViews();
		// Rows from an earlier call were removed above, so a repeated check-order reply rebuilds
		// the list instead of appending to it.
		LayoutInflater inflater;

		totalGoodsPrice = 0;
		totalGoodsIntegral=0;

		// Inflates one row for each entry in balance_goods_list.
		for(int i=0;i<shoppingCartModel.balance_goods_list.size();i++){			
			View view;
			inflater  = LayoutInflater.from(this);
			view = inflater.inflate(R.layout.c4_check_out_body_item_singlebuy, null);
			ImageView image;
			TextView  goods_name;
			TextView  goods_num;
			TextView  goods_total;
			TextView  goods_integral;

			image=(ImageView) view.findViewById(R.id.body_goods_image); //图片
			goods_name=(TextView) view.findViewById(R.id.body_goods_name);  //名字
			goods_num=(TextView) view.findViewById(R.id.body_goods_num); //数量
			goods_total=(TextView) view.findViewById(R.id.body_goods_total);//市场价格
			goods_integral=(TextView) view.findViewById(R.id.body_goods_integral); //积分

			goods_name.setText(shoppingCartModel.balance_goods_list.get(i).goods_name);      

			// Count and unit are joined with no separator, so 2 with a unit string U shows as
			// "2U".
			goods_num.setText(shoppingCartModel.balance_goods_list.get(i).goods_number+ shoppingCartModel.balance_goods_list.get(i).measure_unit);    	
			goods_total.setText(shoppingCartModel.balance_goods_list.get(i).market_price+"元");  
			goods_integral.setText(shoppingCartModel.balance_goods_list.get(i).exchange_integral+"分"); 
			// The preferences are read again on each pass. The same shared field is used after the
			// loop for the displayed name.
			shared = getSharedPreferences("userInfo", MODE_PRIVATE);
			editor = shared.edit();
			// "high" loads the thumb image and "low" the small one. Any other value, including the
			// default "mind", uses netType: "wifi" (also the default) loads thumb, anything else
			// loads small.
			String imageType = shared.getString("imageType", "mind");
			if (imageType.equals("high")) {
				imageLoader.displayImage(shoppingCartModel.balance_goods_list.get(i).img.thumb,
						image, EcmobileApp.options);
			} else if (imageType.equals("low")) {
				imageLoader.displayImage(shoppingCartModel.balance_goods_list.get(	i).img.small,
									     image, EcmobileApp.options);
			} else {
				String netType = shared.getString("netType", "wifi");
				if (netType.equals("wifi")){
					imageLoader.displayImage(	shoppingCartModel.balance_goods_list.get(i).img.thumb,
													image, EcmobileApp.options);
				} else {
					imageLoader.displayImage(shoppingCartModel.balance_goods_list.get(i).img.small,
														image,EcmobileApp.options);
				}
			}
			
			
			body.addView(view);	

			// Integer.valueOf parses the points string and throws NumberFormatException on
			// non-numeric text; two goods worth 100 and 250 give "350分".
			totalGoodsIntegral += Integer.valueOf(shoppingCartModel.balance_goods_list.get(i).exchange_integral); 
		}      	
		totalIntegralTextView.setText(totalGoodsIntegral+"分");

		//地址
		name.setText(shoppingCartModel.address.consignee);
		// Consignee comes from the server address, while this label shows the locally stored
		// "name" preference, or empty text if none is stored.
		integralname.setText(shared.getString("name",""));
		
		// Builds two spaces, the community name, a space, then the street address.
		StringBuffer sbf = new StringBuffer();
		sbf.append("  " + shoppingCartModel.address.community_name + " ");
		sbf.append(shoppingCartModel.address.address);
		address.setText(sbf.toString());
		
		// The first payment and shipping entries become the defaults used by submit; this is also
		// what makes shipping non-null.
		payment = shoppingCartModel.payment_list.get(0);
		shipping = shoppingCartModel.shipping_list.get(0);		
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		ToastView toast;
		STATUS res_status;

		// Replies are matched by URL suffix, so a query string on the URL would not match.
		if(url.endsWith("/exchangeflow/ztCheckOrder")){
			res_status = new STATUS();
			res_status.fromJson(jo.optJSONObject("status"));

			if(res_status.succeed == 1){
				setInfo();
			} else {
			    // Error 10001 opens the new-address screen with extra balance=1; other failure
			    // codes leave the screen unchanged.
			    if (res_status.error_code==10001){
			    	Intent intent = new Intent(this, F1_NewAddressActivity.class);
					intent.putExtra("balance", 1);
					this.startActivityForResult(intent, REQUEST_ADDRESS_LIST);
			    }
			}
		} else if(url.endsWith("/exchangeflow/ztdone")){
			res_status = new STATUS();
			res_status.fromJson(jo.optJSONObject("status"));

			// After a successful submit the user goes to the main activity, and this screen is
			// closed so back does not return to it.
			if(res_status.succeed == 1){
				toast = new ToastView(this,getResources().getString(R.string.pay_finished));
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();	
				Intent intent = new Intent(C4_CheckOutSingleBuyActivity.this, EcmobileMainActivity.class);
				startActivity(intent);					
				finish();
			}
			else{
				// A failed submit shows the server's error_desc and keeps the form open for
				// another try.
				toast = new ToastView(this,res_status.error_desc);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();	
				
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Once an address has been added, check-order is sent again so that setInfo fills the screen.
		if (requestCode == REQUEST_ADDRESS_LIST && resultCode == RESULT_OK) {
			shoppingCartModel.exchangeZTCheckOrder();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Analytics run only when a key is configured; the "BalancePage" start here pairs with the
		// end in onPause.
		if(EcmobileManager.getUmengKey(this)!=null){
			MobclickAgent.onPageStart("BalancePage");
			MobclickAgent.onResume(this,EcmobileManager.getUmengKey(this),"");
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Mirrors onResume under the same key check, so page start and end calls stay balanced.
		if(EcmobileManager.getUmengKey(this)!=null){
			MobclickAgent.onPageEnd("BalancePage");
			MobclickAgent.onPause(this);
		}
	}
}
