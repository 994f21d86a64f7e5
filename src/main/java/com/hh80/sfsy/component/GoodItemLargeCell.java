/*
 * A list cell that fills its child views from one SIMPLEGOODS item and opens a detail screen when
 * tapped. bindData first calls init to resolve the child views, then reads the "userInfo"
 * preferences to pick the image size. It then chooses price and points labels from is_exchange and
 * exchange_type, and installs a click listener that branches on the same two flags.
 */
package com.hh80.sfsy.component;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hh80.sfsy.EcmobileApp;
import com.hh80.sfsy.R;
import com.hh80.sfsy.activity.B2_ProductDetailActivity;
import com.hh80.sfsy.activity.B2_ProductExchangeDetailActivity;
import com.hh80.sfsy.protocol.SIMPLEGOODS;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 产品列表叶子
 */
public class GoodItemLargeCell extends LinearLayout
{
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	Context mContext;
	private LinearLayout item;
	private ImageView item_photo;
	private TextView briefTextView;
	private TextView priceTitle;
	private TextView priceContent;
	private TextView marketTitle;
	private TextView marketContent;
	private SharedPreferences shared;
	private SharedPreferences.Editor editor;

	/**
	 * Only the context is stored here; child views are looked up later by init.
	 */
	public GoodItemLargeCell(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		mContext = context;
	}

	/**
	 * Each lookup runs only while its field is still null, so repeated binds reuse the views
	 * already found; it must run after the children exist under this layout.
	 */
	void init()
	{
		if (null == item)
		{
			item = (LinearLayout) findViewById(R.id.gooditem);
		}

		if (null == item_photo)
		{
			item_photo = (ImageView) findViewById(R.id.gooditem_photo);
		}
		if (null == briefTextView)
		{
			briefTextView = (TextView) findViewById(R.id.brief);
		}

		if (null == priceTitle)
		{
			priceTitle = (TextView) findViewById(R.id.price_title);
		}
		if (null == priceContent)
		{
			priceContent = (TextView) findViewById(R.id.price_content);
		}

		if (null == marketTitle)
		{
			marketTitle = (TextView) findViewById(R.id.market_title);
		}
		if (null == marketContent)
		{
			marketContent = (TextView) findViewById(R.id.market_content);
		}
	}

	public void bindData(final SIMPLEGOODS simplegoods)
	{
		init();

		// Preferences are read again on every bind, so a changed image setting applies to the next
		// cell bound.
		shared = mContext.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		editor = shared.edit();
		// The default "mind" matches neither "high" nor "low", so with no stored setting the
		// choice falls to netType; an unset netType defaults to "wifi" and gives the thumb image,
		// while "mobile" would give the small image.
		String imageType = shared.getString("imageType", "mind");
		if (imageType.equals("high"))
		{
			imageLoader.displayImage(simplegoods.img.thumb, item_photo, EcmobileApp.options);
		}
		else if (imageType.equals("low"))
		{
			imageLoader.displayImage(simplegoods.img.small, item_photo, EcmobileApp.options);
		}
		else
		{
			String netType = shared.getString("netType", "wifi");
			if (netType.equals("wifi"))
			{
				imageLoader.displayImage(simplegoods.img.thumb, item_photo, EcmobileApp.options);
			}
			else
			{
				imageLoader.displayImage(simplegoods.img.small, item_photo, EcmobileApp.options);
			}
		}

		// 商品名称
		briefTextView.setText(simplegoods.name);
		// Regular goods show the price with its unit, e.g. shop_price_nounit "12" and measure_unit
		// "kg" give "12元/kg"; exchange goods use title set 1 or 2 by exchange_type and omit the
		// unit.
		if (simplegoods.is_exchange == 0)
		{
			priceTitle.setText(simplegoods.buy_price_title + "：");
			
			priceContent.setText(simplegoods.shop_price_nounit + "元" + "/" + simplegoods.measure_unit);
			
			marketTitle.setText(simplegoods.buy_integral_title + "：");
			marketContent.setText(simplegoods.give_integral);
		}
		else
		{
			if (simplegoods.exchange_type == 0)
			{
				priceTitle.setText(simplegoods.exchange_price_title1 + "：");
				priceContent.setText(simplegoods.shop_price_nounit + "元");
				marketTitle.setText(simplegoods.exchange_integral_title1 + "：");
				marketContent.setText(simplegoods.exchange_integral);
			}
			else
			{
				priceTitle.setText(simplegoods.exchange_price_title2 + "：");
				priceContent.setText(simplegoods.shop_price_nounit + "元");
				marketTitle.setText(simplegoods.exchange_integral_title2 + "：");
				marketContent.setText(simplegoods.exchange_integral);
			}
		}
		// The listener is replaced on each bind, so a reused cell opens the goods bound most
		// recently.
		item.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// detail_type is 0 for regular goods, 1 for exchange_type 0 and 2 otherwise,
				// matching the label branches above.
				if (simplegoods.is_exchange == 0) // 不是兑换品
				{
					Intent it = new Intent(mContext, B2_ProductDetailActivity.class);
					it.putExtra("detail_type", 0);

					it.putExtra("good_id", simplegoods.goods_id);
					mContext.startActivity(it);
				}
				else if (simplegoods.exchange_type == 0)
				{
					Intent it = new Intent(mContext, B2_ProductExchangeDetailActivity.class);
					it.putExtra("detail_type", 1);

					it.putExtra("good_id", simplegoods.goods_id);
					mContext.startActivity(it);
				}
				else
				{
					Intent it = new Intent(mContext, B2_ProductExchangeDetailActivity.class);
					it.putExtra("detail_type", 2);

					it.putExtra("good_id", simplegoods.goods_id);
					mContext.startActivity(it);
				}
			}
		});
	}

}
