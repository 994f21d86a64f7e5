package com.hh80.sfsy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.hh80.sfsy.activity.A2_SigninActivity;
import com.hh80.sfsy.activity.B2_ProductDetailActivity;
import com.hh80.sfsy.activity.B2_ProductExchangeDetailActivity;
import com.hh80.sfsy.activity.B3_ProductPhotoActivity;
import com.hh80.sfsy.activity.C0_ShoppingCartActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ProductDetailTest extends ShopTest {

	@Test
	public void showsGoodsPhotosAndPages() {
		B2_ProductDetailActivity screen = shown("101");
		ViewPager pager = (ViewPager) screen.findViewById(R.id.viewPager);
		waitFor("pages", () -> pager.getAdapter() != null);
		assertEquals("红富士苹果", text(screen, R.id.tv_good_name));
		assertEquals("红富士苹果", text(screen, R.id.nav_name));
		assertEquals("产品价格：12.50", text(screen, R.id.tv_good_price));
		assertEquals("积分标准：10", text(screen, R.id.tv_good_integral));
		ViewGroup strip = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.id_horizontalScrollView)).getChildAt(0);
		assertEquals(2, strip.getChildCount());
		assertEquals(3, pager.getAdapter().getCount());
		Set<String> pages = new HashSet<String>();
		shownPages(pager, pages);
		assertEquals("下单说明", text(screen, R.id.txt_02));
		click(screen, R.id.txt_03);
		assertEquals(2, pager.getCurrentItem());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_03).getVisibility());
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.ll_01).getVisibility());
		shownPages(pager, pages);
		assertEquals(new HashSet<String>(Arrays.asList("<p>产地直供的红富士苹果</p>", "<p>下单后两日内发货</p>",
				"<p>在线支付或到店付款</p>")), pages);
		pager.setCurrentItem(1);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_02).getVisibility());
		assertEquals(0xFF0B3908, ((TextView) screen.findViewById(R.id.txt_02)).getCurrentTextColor());
	}

	static void shownPages(ViewPager pager, Set<String> pages) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			pages.add(shadowOf((WebView) pager.getChildAt(i)).getLastLoadDataWithBaseURL().data);
		}
	}

	@Test
	public void thumbnailShowsPhotoAndBigImageOpensIt() {
		for (Class<? extends Activity> detail : Arrays.asList(B2_ProductDetailActivity.class,
				B2_ProductExchangeDetailActivity.class)) {
			Activity screen = start(detail, detail == B2_ProductDetailActivity.class ? "101" : "201");
			ViewGroup strip = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.id_horizontalScrollView)).getChildAt(0);
			waitFor("thumbnails", () -> strip.getChildCount() == 2);
			strip.getChildAt(1).performClick();
			ImageView big = (ImageView) screen.findViewById(R.id.iv_big_img);
			assertTrue(ImageLoader.getInstance().getLoadingUriForView(big).contains("_small.png"));
			assertTrue(ImageLoader.getInstance().getLoadingUriForView(big).contains(detail == B2_ProductDetailActivity.class ? "/pear_" : "/apple_"));
			big.performClick();
			Intent photo = shadowOf(screen).getNextStartedActivity();
			assertEquals(B3_ProductPhotoActivity.class.getName(), photo.getComponent().getClassName());
			assertEquals(1, photo.getIntExtra("position", -1));
		}
	}

	@Test
	public void addToCartSignedIn() {
		signIn("1", "张三");
		B2_ProductDetailActivity screen = shown("101");
		click(screen, R.id.btn_add_cart);
		waitFor("toast", () -> screen.getString(R.string.add_to_cart_success).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(Collections.singletonMap("101", 1), server.carts.get("1"));

		signIn("99", "");
		click(screen, R.id.btn_add_cart);
		waitFor("refusal", () -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void buyNowOpensCart() {
		signIn("1", "张三");
		server.carts.put("1", new HashMap<String, Integer>(Collections.singletonMap("101", 2)));
		for (String goods : Arrays.asList("101", "102")) {
			B2_ProductDetailActivity screen = shown(goods);
			click(screen, R.id.btn_buy_now);
			waitFor("cart", () -> shadowOf(screen).peekNextStartedActivity() != null);
			assertEquals(C0_ShoppingCartActivity.class.getName(),
					shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		}
		assertEquals(Collections.singletonMap("102", 1), server.carts.get("1"));
	}

	@Test
	public void signedOutButtonsOpenSignIn() {
		B2_ProductDetailActivity screen = shown("101");
		for (int button : new int[] { R.id.btn_add_cart, R.id.btn_buy_now }) {
			click(screen, button);
			assertEquals(A2_SigninActivity.class.getName(),
					shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
			assertEquals(screen.getString(R.string.no_login), ShadowToast.getTextOfLatestToast());
		}
		pump(300);
		assertFalse(server.requests.contains("/cart/create"));
	}

	static B2_ProductDetailActivity shown(String goodsId) {
		B2_ProductDetailActivity screen = start(B2_ProductDetailActivity.class, goodsId);
		waitFor("goods", () -> text(screen, R.id.tv_good_name).length() > 0);
		return screen;
	}
}
