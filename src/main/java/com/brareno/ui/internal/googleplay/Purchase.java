/*
 * Keeps one purchase's raw JSON and signature exactly as given. The SKU, token and time are read
 * out of that JSON once, in the constructor, and Inventory files each Purchase under the SKU read
 * here.
 */
package com.brareno.ui.internal.googleplay;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the billing service reports it: its signed JSON and signature.
 */
public class Purchase {

	private final String itemType;
	private final String originalJson;
	private final String signature;
	private final String sku;
	private final String token;
	private final long purchaseTime;

	public Purchase(String itemType, String originalJson, String signature) throws JSONException {
		this.itemType = itemType;
		this.originalJson = originalJson;
		this.signature = signature;
		// Only malformed JSON throws here. A missing field does not throw; optString and optLong
		// fall back to their defaults, so callers should not treat a parsed Purchase as having
		// every field.
		JSONObject o = new JSONObject(originalJson);
		this.sku = o.optString("productId");
		this.token = o.optString("purchaseToken");
		this.purchaseTime = o.optLong("purchaseTime");
	}

	public String getItemType() {
		return itemType;
	}

	public String getOriginalJson() {
		return originalJson;
	}

	public String getSignature() {
		return signature;
	}

	public String getSku() {
		return sku;
	}

	public String getToken() {
		return token;
	}

	public long getPurchaseTime() {
		return purchaseTime;
	}

	@Override
	public String toString() {
		return "PurchaseInfo(type:" + itemType + "):" + originalJson;
	}
}
