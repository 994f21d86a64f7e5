/*
 * Binds a SIMPLEGOODS to the large list cell for each of three kinds of goods and checks its name,
 * price and points lines. It follows the click to the matching detail screen with the detail_type
 * and good_id extras, then checks that the screen loads its goods. A final case checks that the
 * low image setting makes the cell load the small image URL.
 */
package com.hh80.sfsy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.widget.ImageView;

import com.hh80.sfsy.activity.B2_ProductDetailActivity;
import com.hh80.sfsy.activity.B2_ProductExchangeDetailActivity;
import com.hh80.sfsy.activity.EcmobileMainActivity;
import com.hh80.sfsy.component.GoodItemLargeCell;
import com.hh80.sfsy.protocol.SIMPLEGOODS;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.Robolectric;

public class GoodItemLargeCellTest extends ShopTest {

	@Test
	public void bindsGoodsAndOpensTheirDetail() {
		Activity list = Robolectric.buildActivity(EcmobileMainActivity.class).setup().get();
		// Plain goods use the buy titles and add the unit to the price; exchange type 0 uses the
		// title1 pair and type 1 uses the title2 pair, both without a unit.
		String[][] cases = {
				// is_exchange, exchange_type, goods_id, price line, points line, detail screen, detail_type
				{ "0", "0", "101", "买价：12.50元/斤", "送积分：10", B2_ProductDetailActivity.class.getName(), "0" },
				{ "1", "0", "201", "兑换价：12.50元", "兑换积分：100", B2_ProductExchangeDetailActivity.class.getName(), "1" },
				{ "1", "1", "202", "兑付价：12.50元", "兑付积分：100", B2_ProductExchangeDetailActivity.class.getName(), "2" } };
		for (String[] item : cases) {
			GoodItemLargeCell cell = (GoodItemLargeCell) LayoutInflater.from(list).inflate(R.layout.good_item_large_cell, null);
			cell.bindData(goods(item[0], item[1], item[2]));
			assertEquals("苹果", text(cell, R.id.brief));
			// A line is its title view followed by its content view, e.g. 买价：12.50元/斤 from price
			// 12.50 and unit 斤.
			assertEquals(item[3], text(cell, R.id.price_title) + text(cell, R.id.price_content));
			assertEquals(item[4], text(cell, R.id.market_title) + text(cell, R.id.market_content));
			cell.findViewById(R.id.gooditem).performClick();
			Intent detail = shadowOf(list).getNextStartedActivity();
			assertEquals(item[5], detail.getComponent().getClassName());
			// detail_type is 0, 1 or 2 for plain goods, points exchange and cash exchange; -1
			// would mean the extra was missing.
			assertEquals(item[6], String.valueOf(detail.getIntExtra("detail_type", -1)));
			// good_id travels as a string extra, which matches the String type of
			// SIMPLEGOODS.goods_id.
			assertEquals(item[2], detail.getStringExtra("good_id"));
			Class<? extends Activity> screenClass = item[6].equals("0") ? B2_ProductDetailActivity.class
					: B2_ProductExchangeDetailActivity.class;
			// Launches the detail screen with the cell's own intent and waits for its name to load
			// from the server.
			Activity screen = Robolectric.buildActivity(screenClass, detail).setup().get();
			waitFor("detail of " + item[2], () -> text(screen, R.id.tv_good_name).length() > 0);
		}

		// imageType "low" in userInfo makes the cell load img.small instead of thumb.
		list.getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit().putString("imageType", "low").commit();
		GoodItemLargeCell cell = (GoodItemLargeCell) LayoutInflater.from(list).inflate(R.layout.good_item_large_cell, null);
		cell.bindData(goods("0", "0", "101"));
		assertTrue(ImageLoader.getInstance().getLoadingUriForView((ImageView) cell.findViewById(R.id.gooditem_photo)).startsWith("http://127.0.0.1/small.png"));
	}

	/**
	 * The same fixture serves every case; only the exchange flags and the id change.
	 */
	static SIMPLEGOODS goods(String isExchange, String exchangeType, String id) {
		SIMPLEGOODS goods = new SIMPLEGOODS();
		goods.goods_id = id;
		goods.name = "苹果";
		goods.img.thumb = "http://127.0.0.1/thumb.png";
		goods.img.small = "http://127.0.0.1/small.png";
		goods.is_exchange = Integer.parseInt(isExchange);
		goods.exchange_type = Integer.parseInt(exchangeType);
		goods.shop_price_nounit = "12.50";
		goods.measure_unit = "斤";
		goods.give_integral = "10";
		goods.exchange_integral = "100";
		goods.buy_price_title = "买价";
		goods.buy_integral_title = "送积分";
		goods.exchange_price_title1 = "兑换价";
		goods.exchange_integral_title1 = "兑换积分";
		goods.exchange_price_title2 = "兑付价";
		goods.exchange_integral_title2 = "兑付积分";
		return goods;
	}
}
