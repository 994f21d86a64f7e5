/*
 * Thumbnail and small image URLs of one photo; null input leaves both null.
 */
package com.hh80.sfsy.protocol;

import org.json.JSONObject;

public class PHOTO {
	public String thumb;
	public String small;

	public void fromJson(JSONObject jsonObject) {
		if (null == jsonObject) {
			return;
		}
		thumb = jsonObject.optString("thumb");
		small = jsonObject.optString("small");
	}
}
