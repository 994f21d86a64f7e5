/*
 * Sends every API request as a POST and routes each JSON reply back through one dispatch method.
 * post puts the stored uid and the caller's pairs into a map, joins the path to the server url
 * resource and hands all of it to AQuery. Its callback calls OnMessageResponse, which an override
 * may extend before the listeners run. Each model keeps its own listener list, so a listener must
 * be added to every model whose replies it wants.
 */
package com.hh80.BeeFramework.model;

import android.content.Context;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.hh80.sfsy.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A model POSTs to the shop's API server; a subclass reads each reply into its fields in
 * OnMessageResponse and then calls super, which hands the reply on to every listener.
 */
public class BaseModel implements BusinessResponse {
	protected Context mContext;
	/**
	 * Listeners in the order they were added; addResponseListener keeps duplicates out.
	 */
	protected ArrayList<BusinessResponse> businessResponseArrayList = new ArrayList<BusinessResponse>();

	public BaseModel(Context context) {
		mContext = context;
	}

	public void addResponseListener(BusinessResponse listener) {
		// A listener added twice is kept once, so it hears each reply only once.
		if (!businessResponseArrayList.contains(listener)) {
			businessResponseArrayList.add(listener);
		}
	}

	/**
	 * Sends the name/value pairs, and the signed-in user's uid, to the server address plus path.
	 * Pairs whose value is null are left out. A reply that is no JSON (the server could not be
	 * reached) reaches the listeners as a failed status.
	 */
	protected void post(String path, Object... namesAndValues) {
		Map<String, Object> params = new HashMap<String, Object>();
		// uid is read again on every call, so a sign-in or sign-out applies to the next request;
		// an empty or absent uid sends no uid field.
		String uid = mContext.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("uid", "");
		if (uid.length() > 0) {
			params.put("uid", uid);
		}
		// Arguments must alternate name, value: with an odd count the lookup at i + 1 throws
		// ArrayIndexOutOfBoundsException, and names are cast to String.
		for (int i = 0; i < namesAndValues.length; i += 2) {
			if (namesAndValues[i + 1] != null) {
				params.put((String) namesAndValues[i], namesAndValues[i + 1]);
			}
		}
		// The path is appended as it stands, e.g. server_url followed by "/goods".
		String url = mContext.getString(R.string.server_url) + path;
		new AQuery(mContext).ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				try {
					if (jo == null) {
						// The built reply has the same status shape as a server one (succeed 0,
						// AQuery's code and message), so STATUS.fromJson and the listeners read
						// both kinds alike.
						jo = new JSONObject().put("status", new JSONObject().put("succeed", 0)
								.put("error_code", status.getCode()).put("error_desc", status.getMessage()));
					}
					OnMessageResponse(url, jo, status);
				} catch (JSONException e) {
					// JSONException is checked, so it is wrapped to escape the callback.
					throw new RuntimeException(e);
				}
			}
		});
	}

	/**
	 * Listeners run in insertion order, each with the same JSONObject.
	 */
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		for (BusinessResponse listener : businessResponseArrayList) {
			listener.OnMessageResponse(url, jo, status);
		}
	}
}
