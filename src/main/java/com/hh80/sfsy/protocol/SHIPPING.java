/*
 * A shipping method's id and whether it supports cash on delivery, kept as strings; null input
 * leaves both unset.
 */
package com.hh80.sfsy.protocol;

import org.json.JSONObject;

public class SHIPPING {
	public String shipping_id;
	public String support_cod;

	public void fromJson(JSONObject jsonObject) {
		if (null == jsonObject) {
			return;
		}
		shipping_id = jsonObject.optString("shipping_id");
		support_cod = jsonObject.optString("support_cod");
	}
}
