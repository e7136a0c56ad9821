/*
 * Parses a product's JSON once, in the constructor, into string fields and keeps the raw text for
 * toString. Inventory keys each instance by the SKU read here.
 */
package com.brareno.ui.internal.googleplay;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's store details: its local price, the price in micro-units and the currency.
 */
public class SkuDetails {

	private final String json;
	private final String sku;
	private final String price;
	private final String priceMicro;
	private final String priceCurrencyCode;

	public SkuDetails(String json) throws JSONException {
		this.json = json;
		JSONObject o = new JSONObject(json);
		this.sku = o.optString("productId");
		this.price = o.optString("price");
		// The micro amount is kept as the string that was read, so callers needing a number must
		// parse it. Missing fields take optString's default instead of throwing.
		this.priceMicro = o.optString("price_amount_micros");
		this.priceCurrencyCode = o.optString("price_currency_code");
	}

	public String getSku() {
		return sku;
	}

	public String getPrice() {
		return price;
	}

	public String getPriceMicro() {
		return priceMicro;
	}

	public String getPriceCurrencyCode() {
		return priceCurrencyCode;
	}

	@Override
	public String toString() {
		return "SkuDetails:" + json;
	}
}
