/*
 * Runs the single-buy checkout screen against the test server. It covers showing the pending
 * exchange, recovering when the user has no address, submitting with a chosen shipping, refusals,
 * the cash-on-delivery rule and analytics logging. signIn and exchanged prepare the user and their
 * pending items. shown waits until the points total appears, because the order data arrives
 * asynchronously.
 */
package com.hh80.sfsy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.hh80.sfsy.activity.C4_CheckOutSingleBuyActivity;
import com.hh80.sfsy.activity.EcmobileMainActivity;
import com.hh80.sfsy.activity.F1_NewAddressActivity;
import com.hh80.sfsy.protocol.PAYMENT;
import com.hh80.sfsy.protocol.SHIPPING;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class CheckOutTest extends ShopTest {

	@Test
	public void showsPendingExchange() {
		signIn("1", "张三");
		exchanged("1", "201");
		exchanged("1", "202");
		C4_CheckOutSingleBuyActivity screen = shown();
		ViewGroup rows = (ViewGroup) screen.findViewById(R.id.balance_body);
		// Two exchanged goods give two rows, in the order they were exchanged.
		assertEquals(2, rows.getChildCount());
		ViewGroup row = (ViewGroup) rows.getChildAt(1);
		// The second row is goods 202: one voucher at 50.00 yuan and 250 points.
		assertEquals("五十元代金券", text(row, R.id.body_goods_name));
		assertEquals("1张", text(row, R.id.body_goods_num));
		assertEquals("50.00元", text(row, R.id.body_goods_total));
		assertEquals("250分", text(row, R.id.body_goods_integral));
		// The total is the sum of the rows: 100 points for goods 201 plus 250 for goods 202 gives
		// 350.
		assertEquals("350分", text(screen, R.id.integral_total));
		assertEquals("张三", text(screen, R.id.balance_name));
		// The consignee name appears both in the address block and in the points block.
		assertEquals("张三", text(screen, R.id.balance_integralname));
		// The expected address line starts with two spaces, then the community and the street.
		assertEquals("  阳光小区 3号楼2单元101", text(screen, R.id.balance_address));
	}

	@Test
	public void noAddressOpensNewAddressThenChecksAgain() {
		signIn("2", "李四");
		exchanged("2", "201");
		C4_CheckOutSingleBuyActivity screen = start(C4_CheckOutSingleBuyActivity.class, null);
		// User 2 has no consignee, so the checkout starts the new-address screen for a result;
		// waitFor polls until it appears.
		waitFor("new address", () -> shadowOf(screen).peekNextStartedActivityForResult() != null);
		Intent intent = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(F1_NewAddressActivity.class.getName(), intent.getComponent().getClassName());
		// The screen puts balance = 1 into the intent for that address screen.
		assertEquals(1, intent.getIntExtra("balance", 0));

		// A cancelled result must not trigger a new check: after 300 ms the check-order path has
		// still been requested only once.
		shadowOf(screen).receiveResult(intent, Activity.RESULT_CANCELED, null);
		pump(300);
		assertEquals(1, server.requests.stream().filter("/exchangeflow/ztCheckOrder"::equals).count());
		// The server now holds an address for user 2, so an OK result runs the check again and
		// shows the new name.
		server.data.setProperty("user.2.consignee", "李四"); // the address the user adds
		server.data.setProperty("user.2.address", "5号楼");
		shadowOf(screen).receiveResult(intent, Activity.RESULT_OK, null);
		waitFor("order data", () -> text(screen, R.id.integral_total).length() > 0);
		assertEquals("李四", text(screen, R.id.balance_name));
	}

	@Test
	public void submitMakesOrderWithChosenShipping() {
		signIn("1", "张三");
		exchanged("1", "201");
		exchanged("1", "202");
		C4_CheckOutSingleBuyActivity screen = shown();
		((RadioButton) screen.findViewById(R.id.radioShipping_ps)).setChecked(true);
		// Submits after choosing the delivery radio button.
		click(screen, R.id.balance_submit);
		waitFor("order", screen::isFinishing);
		// A successful order shows pay_finished, goes to the main screen and finishes the
		// checkout.
		assertEquals(screen.getString(R.string.pay_finished), ShadowToast.getTextOfLatestToast());
		assertEquals(EcmobileMainActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		// radioShipping_ps sends shipping_type "2".
		assertEquals("2", server.orders.values().iterator().next().get("shipping_type"));
		// The server has charged the order's points, leaving user 1 with 650.
		assertEquals(650, (int) server.points.get("1"));
	}

	@Test
	public void submitRefusedOrTooEarly() {
		signIn("1", "张三");
		// Before any order data arrives, no shipping method is known, so submit only warns with
		// warn_no_shipping.
		C4_CheckOutSingleBuyActivity early = start(C4_CheckOutSingleBuyActivity.class, null);
		click(early, R.id.balance_submit);
		assertEquals(early.getString(R.string.warn_no_shipping), ShadowToast.getTextOfLatestToast());

		// User 3 lacks enough points: the server replies 积分不足 ("not enough points"), the screen
		// stays open and no order is stored.
		signIn("3", "王五");
		exchanged("3", "201");
		exchanged("3", "202");
		C4_CheckOutSingleBuyActivity screen = shown();
		click(screen, R.id.balance_submit);
		waitFor("refusal", () -> "积分不足".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(screen.isFinishing());
		assertTrue(server.orders.isEmpty());
	}

	@Test
	public void cashOnDeliveryNeedsShippingThatSupportsIt() {
		// Calls checkCashOnDeliverOk directly: a cash-on-delivery payment passes only with a
		// shipping whose support_cod is "1".
		C4_CheckOutSingleBuyActivity screen = start(C4_CheckOutSingleBuyActivity.class, null);
		PAYMENT cod = new PAYMENT();
		cod.is_cod = "1";
		SHIPPING shipping = new SHIPPING();
		shipping.support_cod = "0";
		assertFalse(screen.checkCashOnDeliverOk(cod, shipping));
		shipping.support_cod = "1";
		assertTrue(screen.checkCashOnDeliverOk(cod, shipping));
	}

	@Test
	public void analyticsOnlyWithKey() {
		// Set up and paused with no key in the manifest, the screen must log nothing under
		// MobclickAgent.
		ActivityController<C4_CheckOutSingleBuyActivity> checkout = Robolectric
				.buildActivity(C4_CheckOutSingleBuyActivity.class).setup().pause();
		assertTrue(ShadowLog.getLogsForTag("MobclickAgent").isEmpty());

		Bundle metaData = new Bundle();
		metaData.putString("UMENG_APPKEY", "key1");
		String name = RuntimeEnvironment.getApplication().getPackageName();
		// The key is written straight into the package info, so the next resume finds it in the
		// manifest meta-data.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(name).applicationInfo.metaData = metaData;
		checkout.resume().pause();
		// The page start and the session resume come on resume, and the page end and the session
		// pause come on pause, in that order.
		assertEquals("[onPageStart BalancePage, onResume key1, onPageEnd BalancePage, onPause]",
				ShadowLog.getLogsForTag("MobclickAgent").stream().map(log -> log.msg)
						.collect(java.util.stream.Collectors.toList()).toString());
	}

	/**
	 * Starts the checkout and waits until integral_total has text, the sign that the check-order
	 * reply was applied.
	 */
	static C4_CheckOutSingleBuyActivity shown() {
		C4_CheckOutSingleBuyActivity screen = start(C4_CheckOutSingleBuyActivity.class, null);
		waitFor("order data", () -> text(screen, R.id.integral_total).length() > 0);
		return screen;
	}
}
