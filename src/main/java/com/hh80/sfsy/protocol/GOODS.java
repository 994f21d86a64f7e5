/*
 * Goods detail read from a JSON object: name, price, points, stock count, supplier, exchange type
 * and exchange points, plus its photos.
 */
package com.hh80.sfsy.protocol;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GOODS {
	/**
	 * All the scalars are strings; optString gives "" for a missing key, so after fromJson they
	 * are never null.
	 */
	public String goods_name;
	public String shop_price;
	public String give_integral;
	public String goods_number;
	public String suppliers_id;
	public String exchange_type;
	public String exchange_integral;
	public ArrayList<PHOTO> pictures = new ArrayList<PHOTO>();

	public void fromJson(JSONObject jsonObject) {
		if (null == jsonObject) {
			return;
		}
		goods_name = jsonObject.optString("goods_name");
		shop_price = jsonObject.optString("shop_price");
		give_integral = jsonObject.optString("give_integral");
		goods_number = jsonObject.optString("goods_number");
		suppliers_id = jsonObject.optString("suppliers_id");
		exchange_type = jsonObject.optString("exchange_type");
		exchange_integral = jsonObject.optString("exchange_integral");
		JSONArray array = jsonObject.optJSONArray("pictures");
		// Photos are appended, so calling fromJson twice on one object repeats them; a missing
		// pictures array adds none.
		for (int i = 0; array != null && i < array.length(); i++) {
			PHOTO photo = new PHOTO();
			// An entry that is not an object still adds a PHOTO, with null URLs.
			photo.fromJson(array.optJSONObject(i));
			pictures.add(photo);
		}
	}
}
