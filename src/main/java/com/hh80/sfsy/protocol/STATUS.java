/*
 * The outcome of a request, read from a reply's status object.
 */
package com.hh80.sfsy.protocol;

import org.json.JSONObject;

public class STATUS {
	public int succeed;
	public int error_code;
	public String error_desc;

	public void fromJson(JSONObject jsonObject) {
		if (null == jsonObject) {
			return;
		}
		// optInt gives 0 for a missing key, so a missing succeed reads as failure, the same as the
		// reply post builds.
		succeed = jsonObject.optInt("succeed");
		error_code = jsonObject.optInt("error_code");
		error_desc = jsonObject.optString("error_desc");
	}
}
