/*
 * List-item goods data with separate price and points titles for plain buying and for the two
 * exchange types.
 */
package com.hh80.sfsy.protocol;

/**
 * A goods item as a list shows it. goods_id is a String: the detail screens read it with
 * getStringExtra.
 */
public class SIMPLEGOODS {
	public String goods_id;
	public String name;
	public PHOTO img = new PHOTO();
	/**
	 * In the cell test, is_exchange 0 opens the plain detail, while 1 with exchange_type 0 or 1
	 * opens the exchange detail with detail_type 1 or 2.
	 */
	public int is_exchange;
	public int exchange_type;
	public String shop_price_nounit;
	public String measure_unit;
	public String give_integral;
	public String exchange_integral;
	public String buy_price_title;
	public String buy_integral_title;
	public String exchange_price_title1;
	public String exchange_integral_title1;
	public String exchange_price_title2;
	public String exchange_integral_title2;
}
