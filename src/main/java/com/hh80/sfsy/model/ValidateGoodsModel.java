/*
 * Submits a pickup code and keeps the reply's status for the listeners.
 */
package com.hh80.sfsy.model;

import android.content.Context;

import com.androidquery.callback.AjaxStatus;
import com.hh80.BeeFramework.model.BaseModel;
import com.hh80.sfsy.protocol.STATUS;

import org.json.JSONException;
import org.json.JSONObject;

public class ValidateGoodsModel extends BaseModel {
	public STATUS responseStatus;
	public String code;

	public ValidateGoodsModel(Context context) {
		super(context);
	}

	/**
	 * Checks a pickup code at the shop.
	 */
	public void validateGoods(String code) {
		// Stored before the request, so the code is at hand when the reply arrives.
		this.code = code;
		post("/order/thcode", "code", code);
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		// Every reply, whatever its url, replaces responseStatus; a reply without a status object
		// leaves succeed at 0.
		responseStatus = new STATUS();
		responseStatus.fromJson(jo.optJSONObject("status"));
		super.OnMessageResponse(url, jo, status);
	}
}
