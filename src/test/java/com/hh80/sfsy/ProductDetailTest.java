package com.hh80.sfsy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.hh80.sfsy.activity.B2_ProductDetailActivity;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class ProductDetailTest extends ShopTest {

	@Test
	public void showsGoodsPhotosAndPages() {
		B2_ProductDetailActivity screen = start(B2_ProductDetailActivity.class, "101");
		ViewPager pager = (ViewPager) screen.findViewById(R.id.viewPager);
		waitFor("both replies", () -> text(screen, R.id.tv_good_name).length() > 0 && pager.getAdapter() != null);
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
}
