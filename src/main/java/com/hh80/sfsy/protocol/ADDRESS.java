/*
 * A consignee's name, street address and community, read from JSON.
 */
package com.hh80.sfsy.protocol;

import org.json.JSONObject;

/**
 * A user with no address reads as empty strings.
 */
public class ADDRESS {
	public String consignee = "";
	public String address = "";
	public String community_name = "";

	public void fromJson(JSONObject jsonObject) {
		// Null input keeps the current values, which start as empty strings.
		if (null == jsonObject) {
			return;
		}
		consignee = jsonObject.optString("consignee");
		address = jsonObject.optString("address");
		community_name = jsonObject.optString("community_name");
	}
}
