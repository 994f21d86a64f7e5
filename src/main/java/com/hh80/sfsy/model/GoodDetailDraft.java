/*
 * A lazily created single holder for one GOODS; goodDetail stays null until a caller assigns it.
 */
package com.hh80.sfsy.model;

import com.hh80.sfsy.protocol.GOODS;

/**
 * The goods that the detail screen shows, shared with the screens it starts.
 */
public class GoodDetailDraft {
	private static GoodDetailDraft instance;
	public GOODS goodDetail;

	public static GoodDetailDraft getInstance() {
		if (instance == null) {
			instance = new GoodDetailDraft();
		}
		return instance;
	}
}
