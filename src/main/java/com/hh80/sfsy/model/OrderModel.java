/*
 * Adds nothing to BaseModel beyond its constructor.
 */
package com.hh80.sfsy.model;

import android.content.Context;

import com.hh80.BeeFramework.model.BaseModel;

public class OrderModel extends BaseModel {
	public OrderModel(Context context) {
		super(context);
	}
}
