/*
 * Tests the exchange goods detail screen. It checks the labels for the cash item 202 and the
 * points item 201 whichever of the screen's two requests answers first. It checks which checkout
 * screen opens for each exchange type and address state, and covers the refused and signed-out
 * paths. server.delays holds a path back by the given milliseconds to force the order of the
 * replies.
 */
package com.hh80.sfsy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;

import com.hh80.sfsy.activity.A2_SigninActivity;
import com.hh80.sfsy.activity.B2_ProductExchangeDetailActivity;
import com.hh80.sfsy.activity.C4_CheckOutActivity;
import com.hh80.sfsy.activity.C4_CheckOutSingleBuyActivity;
import com.hh80.sfsy.activity.F1_UpdateAddressActivity;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ExchangeDetailTest extends ShopTest {

	@Test
	public void cashAndPointsLabelsInEitherReplyOrder() {
		// The cash item's pages come before its goods, the points item's goods before its pages.
		server.delays.put("/exchange/goods", 500);
		// Cash item 202 shows its cash price and points under the 兑付 wording, and the first
		// description tab is the merchant introduction.
		B2_ProductExchangeDetailActivity cash = shown("202");
		assertEquals("五十元代金券", text(cash, R.id.tv_good_name));
		assertEquals("现金消费：50.00", text(cash, R.id.tv_good_price));
		assertEquals("积分兑付：250", text(cash, R.id.tv_good_integral));
		assertEquals("商家介绍", text(cash, R.id.txt_01));
		assertEquals("我要兑付", text(cash, R.id.btn_buy_now));
		assertEquals("兑付消费", text(cash, R.id.nav_name));

		// Clears the goods delay before delaying the pages instead.
		server.delays.clear();
		server.delays.put("/goods/desc", 500);
		B2_ProductExchangeDetailActivity points = shown("201");
		// Points item 201 shows the official price and its 100 exchange points under the 兑换
		// wording.
		assertEquals("官方售价：68.00", text(points, R.id.tv_good_price));
		assertEquals("积分兑换：100", text(points, R.id.tv_good_integral));
		assertEquals("兑换说明", text(points, R.id.txt_02));
		assertEquals("我要兑换", text(points, R.id.btn_buy_now));
	}

	@Test
	public void exchangeOpensCheckoutByTypeAndAddress() {
		signIn("1", "张三");
		// Cash item 202 opens the single-buy checkout and records one unit of 202 pending for user
		// 1.
		assertEquals(C4_CheckOutSingleBuyActivity.class.getName(), exchange("202"));
		assertEquals(Collections.singletonMap("202", 1), server.pending.get("1"));
		// Points item 201 opens the regular checkout for a user with an address; user 2 has none,
		// so the address update screen opens instead.
		assertEquals(C4_CheckOutActivity.class.getName(), exchange("201"));
		signIn("2", "李四");
		assertEquals(F1_UpdateAddressActivity.class.getName(), exchange("201"));
	}

	@Test
	public void refusedOrSignedOutExchange() {
		// uid 99 is unknown to the server, which refuses with 用户不存在 ("user does not exist"), and
		// no screen is started.
		signIn("99", "");
		B2_ProductExchangeDetailActivity screen = shown("201");
		click(screen, R.id.btn_buy_now);
		waitFor("refusal", () -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(screen).getNextStartedActivity());

		// With an empty uid, the sign-in screen opens with the no_login toast, and after 300 ms no
		// address lookup has been sent.
		signIn("", "");
		server.requests.clear();
		click(screen, R.id.btn_buy_now);
		assertEquals(A2_SigninActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertEquals(screen.getString(R.string.no_login), ShadowToast.getTextOfLatestToast());
		pump(300);
		assertFalse(server.requests.contains("/address/info"));
	}

	static String exchange(String goodsId) {
		B2_ProductExchangeDetailActivity screen = shown(goodsId);
		click(screen, R.id.btn_buy_now);
		// The checkout start can wait on an address lookup, so it is polled for instead of read at
		// once.
		waitFor("checkout", () -> shadowOf(screen).peekNextStartedActivity() != null);
		return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
	}

	static B2_ProductExchangeDetailActivity shown(String goodsId) {
		B2_ProductExchangeDetailActivity screen = start(B2_ProductExchangeDetailActivity.class, goodsId);
		ViewPager pager = (ViewPager) screen.findViewById(R.id.viewPager);
		// Both the goods name and the pager adapter must be set, meaning both replies have been
		// applied.
		waitFor("goods and pages", () -> text(screen, R.id.tv_good_name).length() > 0 && pager.getAdapter() != null);
		return screen;
	}
}
