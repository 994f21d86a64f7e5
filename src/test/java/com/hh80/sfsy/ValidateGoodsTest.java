package com.hh80.sfsy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.hh80.sfsy.activity.C4_CheckOutSingleBuyActivity;
import com.hh80.sfsy.activity.E6_HistoryExchangeActivity;
import com.hh80.sfsy.activity.F1_ValidateGoodsActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ValidateGoodsTest extends ShopTest {

	@Test
	public void pickupCodeOpensFinishedExchangesOnce() {
		signIn("1", "张三");
		exchanged("1", "201");
		C4_CheckOutSingleBuyActivity checkout = CheckOutTest.shown();
		click(checkout, R.id.balance_submit);
		waitFor("order", checkout::isFinishing);
		shadowOf(checkout).getNextStartedActivity(); // the main screen
		String code = server.orders.keySet().iterator().next();

		F1_ValidateGoodsActivity screen = start(F1_ValidateGoodsActivity.class, null);
		assertEquals("提货管理", text(screen, R.id.top_view_text));
		click(screen, R.id.btncode);
		assertEquals("提货码不能为空!", ShadowToast.getTextOfLatestToast());
		pump(200);
		assertFalse(server.requests.contains("/order/thcode"));

		((EditText) screen.findViewById(R.id.et_code)).setText(code);
		server.delays.put("/order/thcode", 300);
		click(screen, R.id.btncode);
		waitFor("the request", () -> server.requests.contains("/order/thcode"));
		server.delays.put("/order/thcode", 2000);
		click(screen, R.id.btncode); // a second tap before the reply
		waitFor("finished exchanges", () -> shadowOf(screen).peekNextStartedActivity() != null);
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(E6_HistoryExchangeActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("finished", intent.getStringExtra("flag"));
		assertEquals("exchange_goods", intent.getStringExtra("butype"));
		assertEquals(code, intent.getStringExtra("code"));

		server.delays.clear();
		for (String again : new String[] { code, "999999" }) {
			((EditText) screen.findViewById(R.id.et_code)).setText(again);
			click(screen, R.id.btncode);
			pump(500);
			assertNull(shadowOf(screen).getNextStartedActivity());
		}
	}
}
