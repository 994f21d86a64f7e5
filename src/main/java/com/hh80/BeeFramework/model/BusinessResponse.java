/*
 * The callback through which a BaseModel passes each JSON reply, with its url and AjaxStatus, to
 * listeners.
 */
package com.hh80.BeeFramework.model;

import com.androidquery.callback.AjaxStatus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hears every reply of the models it is added to, on the main thread, with the request's url.
 */
public interface BusinessResponse {
	void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException;
}
