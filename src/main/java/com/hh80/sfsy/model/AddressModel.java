/*
 * Fetches one stored address by id and keeps the parsed result in address for the listeners to
 * read.
 */
package com.hh80.sfsy.model;

import android.content.Context;

import com.androidquery.callback.AjaxStatus;
import com.hh80.BeeFramework.model.BaseModel;
import com.hh80.sfsy.protocol.ADDRESS;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressModel extends BaseModel {
	public ADDRESS address;

	public AddressModel(Context context) {
		super(context);
	}

	public void getAddressInfo(String address_id) {
		post("/address/info", "address_id", address_id);
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		// Matched by url suffix, and a fresh ADDRESS replaces the old one even on failure: with no
		// data object its fields stay empty strings.
		if (url.endsWith("/address/info")) {
			address = new ADDRESS();
			address.fromJson(jo.optJSONObject("data"));
		}
		super.OnMessageResponse(url, jo, status);
	}
}
