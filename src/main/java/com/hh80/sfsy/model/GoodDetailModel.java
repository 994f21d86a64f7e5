/*
 * Sends the goods detail, description, add-to-cart and exchange requests. It parses two kinds of
 * reply into fields: goods detail, from either the plain or the exchange path, and up to three
 * description pages. The cart and exchange replies reach the listeners unparsed, so the listeners
 * read their status from the JSON themselves.
 */
package com.hh80.sfsy.model;

import android.content.Context;
import android.text.TextUtils;

import com.androidquery.callback.AjaxStatus;
import com.hh80.BeeFramework.model.BaseModel;
import com.hh80.sfsy.protocol.GOODS;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodDetailModel extends BaseModel {
	public String goodId;
	/**
	 * Starts as an empty GOODS, so readers never see null before the first reply.
	 */
	public GOODS goodDetail = new GOODS();
	// The three description pages
	public String goodsWeb;
	public String goodsWeb1;
	public String goodsWeb2;

	public GoodDetailModel(Context context) {
		super(context);
	}

	public void fetchGoodDetail(int goodId) {
		post("/goods", "goods_id", goodId);
	}

	public void fetchExchangeGoodDetail(int goodId) {
		post("/exchange/goods", "goods_id", goodId);
	}

	public void goodsDesc(int goodId) {
		post("/goods/desc", "goods_id", goodId);
	}

	public void cartCreate(int goodId, ArrayList<String> spec, int number) {
		// spec is joined with commas, e.g. ["1", "5"] sends "1,5"; an empty list sends an empty
		// string.
		post("/cart/create", "goods_id", goodId, "spec", TextUtils.join(",", spec), "number", number);
	}

	/**
	 * Buys the goods alone: the user's cart then holds only this item.
	 */
	public void singleCreate(int goodId, ArrayList<String> spec, int number) {
		post("/cart/create", "goods_id", goodId, "spec", TextUtils.join(",", spec), "number", number, "single", 1);
	}

	public void exchangeCreate(int goodId, int number) {
		post("/exchangeflow/buy", "goods_id", goodId, "number", number);
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		// The "/goods" suffix does not match "/goods/desc", so the two branches never both apply;
		// each detail reply gets a new GOODS, so its pictures do not pile up.
		if (url.endsWith("/goods") || url.endsWith("/exchange/goods")) {
			goodDetail = new GOODS();
			goodDetail.fromJson(jo.optJSONObject("data"));
		} else if (url.endsWith("/goods/desc")) {
			JSONArray pages = jo.optJSONArray("data");
			// Without a data array, the pages from the last reply are kept.
			if (pages != null) {
				// optString gives "" for a missing index, so a reply with two pages leaves
				// goodsWeb2 empty.
				goodsWeb = pages.optString(0);
				goodsWeb1 = pages.optString(1);
				goodsWeb2 = pages.optString(2);
			}
		}
		super.OnMessageResponse(url, jo, status);
	}
}
