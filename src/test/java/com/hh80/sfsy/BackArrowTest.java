/*
 * Checks that the back arrow finishes each detail, checkout and validation screen. The two detail
 * screens use the login_back view, and the other two use top_view_back.
 */
package com.hh80.sfsy;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.hh80.sfsy.activity.B2_ProductDetailActivity;
import com.hh80.sfsy.activity.B2_ProductExchangeDetailActivity;
import com.hh80.sfsy.activity.C4_CheckOutSingleBuyActivity;
import com.hh80.sfsy.activity.F1_ValidateGoodsActivity;

import org.junit.Test;

public class BackArrowTest extends ShopTest {

	@Test
	public void backArrowClosesEachScreen() {
		// The detail screens are started with a goods id: 101 is plain goods and 201 is exchange
		// goods.
		Activity[] screens = { start(B2_ProductDetailActivity.class, "101"), start(B2_ProductExchangeDetailActivity.class, "201") };
		for (Activity screen : screens) {
			click(screen, R.id.login_back);
			assertTrue(screen.isFinishing());
		}
		for (Class<? extends Activity> screen : java.util.Arrays.asList(C4_CheckOutSingleBuyActivity.class, F1_ValidateGoodsActivity.class)) {
			// These screens need no goods id, so null is passed.
			Activity activity = start(screen, null);
			click(activity, R.id.top_view_back);
			assertTrue(activity.isFinishing());
		}
	}
}
