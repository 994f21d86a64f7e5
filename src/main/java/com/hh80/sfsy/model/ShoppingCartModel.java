/*
 * Drives the pickup checkout. exchangeZTCheckOrder asks for the order data, and its reply refills
 * the goods, payment and shipping lists and updates the address. exchangeZTFlowDone then submits
 * the chosen payment, shipping and invoice values. Only the check-order reply is parsed; the done
 * reply goes straight to the listeners.
 */
package com.hh80.sfsy.model;

import android.content.Context;

import com.androidquery.callback.AjaxStatus;
import com.hh80.BeeFramework.model.BaseModel;
import com.hh80.sfsy.protocol.ADDRESS;
import com.hh80.sfsy.protocol.GOODS_LIST;
import com.hh80.sfsy.protocol.PAYMENT;
import com.hh80.sfsy.protocol.SHIPPING;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingCartModel extends BaseModel {
	/**
	 * The lists are final in practice: they are cleared and refilled in place, so a view that
	 * holds a reference sees the new items.
	 */
	public ArrayList<GOODS_LIST> balance_goods_list = new ArrayList<GOODS_LIST>();
	/**
	 * address is updated in place rather than replaced.
	 */
	public ADDRESS address = new ADDRESS();
	public ArrayList<PAYMENT> payment_list = new ArrayList<PAYMENT>();
	public ArrayList<SHIPPING> shipping_list = new ArrayList<SHIPPING>();

	public ShoppingCartModel(Context context) {
		super(context);
	}

	/**
	 * Asks for the user's pending exchange to be picked up: its goods, the default address and
	 * the payment and shipping methods.
	 */
	public void exchangeZTCheckOrder() {
		post("/exchangeflow/ztCheckOrder");
	}

	public void exchangeZTFlowDone(String pay_id, String shipping_id, String shipping_type, String integral,
			String inv_type, String inv_payee, String inv_content) {
		// post drops null values, so a caller leaves out an unused field, such as an invoice
		// field, by passing null.
		post("/exchangeflow/ztdone", "pay_id", pay_id, "shipping_id", shipping_id, "shipping_type", shipping_type,
				"integral", integral, "inv_type", inv_type, "inv_payee", inv_payee, "inv_content", inv_content);
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		// data is read for every reply but used only on the check-order path.
		JSONObject data = jo.optJSONObject("data");
		// A reply without data, such as the failure reply that post builds, leaves every list and
		// the address untouched.
		if (url.endsWith("/exchangeflow/ztCheckOrder") && data != null) {
			// Cleared first so that a repeated check replaces the items instead of appending
			// duplicates.
			balance_goods_list.clear();
			payment_list.clear();
			shipping_list.clear();
			JSONArray goods = data.optJSONArray("goods_list");
			// A missing goods_list array yields an empty list.
			for (int i = 0; goods != null && i < goods.length(); i++) {
				GOODS_LIST item = new GOODS_LIST();
				// optJSONObject gives null for an entry that is not an object; fromJson then
				// leaves that item's fields null, but the item is still added.
				item.fromJson(goods.optJSONObject(i));
				balance_goods_list.add(item);
			}
			// If consignee is absent, the previous address values are kept.
			address.fromJson(data.optJSONObject("consignee"));
			JSONArray payments = data.optJSONArray("payment_list");
			for (int i = 0; payments != null && i < payments.length(); i++) {
				PAYMENT payment = new PAYMENT();
				payment.fromJson(payments.optJSONObject(i));
				payment_list.add(payment);
			}
			JSONArray shippings = data.optJSONArray("shipping_list");
			for (int i = 0; shippings != null && i < shippings.length(); i++) {
				SHIPPING shipping = new SHIPPING();
				shipping.fromJson(shippings.optJSONObject(i));
				shipping_list.add(shipping);
			}
		}
		super.OnMessageResponse(url, jo, status);
	}
}
