/*
 * A payment method's id and cash-on-delivery flag, both kept as the strings from the JSON.
 */
package com.hh80.sfsy.protocol;

import org.json.JSONObject;

public class PAYMENT {
	public String pay_id;
	public String is_cod;

	public void fromJson(JSONObject jsonObject) {
		if (null == jsonObject) {
			return;
		}
		pay_id = jsonObject.optString("pay_id");
		is_cod = jsonObject.optString("is_cod");
	}
}
