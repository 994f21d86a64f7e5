/*
 * One checkout line item read from JSON: name, quantity, unit, market price, exchange points and
 * image.
 */
package com.hh80.sfsy.protocol;

import org.json.JSONObject;

public class GOODS_LIST {
	public String goods_name;
	public String goods_number;
	public String measure_unit;
	public String market_price;
	public String exchange_integral;
	/**
	 * Created up front so img is never null, even when the reply has no img object, in which case
	 * its URLs stay null.
	 */
	public PHOTO img = new PHOTO();

	public void fromJson(JSONObject jsonObject) {
		if (null == jsonObject) {
			return;
		}
		goods_name = jsonObject.optString("goods_name");
		goods_number = jsonObject.optString("goods_number");
		measure_unit = jsonObject.optString("measure_unit");
		market_price = jsonObject.optString("market_price");
		exchange_integral = jsonObject.optString("exchange_integral");
		img.fromJson(jsonObject.optJSONObject("img"));
	}
}
