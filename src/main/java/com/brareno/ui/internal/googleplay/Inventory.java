/*
 * Holds one query's results in two maps keyed by SKU. The package-private adders fill them and the
 * public getters read them. A second entry with the same SKU replaces the first.
 */
package com.brareno.ui.internal.googleplay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What a Backing inventory query found: the owned purchases and the product details asked for.
 */
public class Inventory {

	private final Map<String, SkuDetails> skuMap = new HashMap<String, SkuDetails>();
	private final Map<String, Purchase> purchaseMap = new HashMap<String, Purchase>();

	/** null when the sku is not owned */
	public Purchase getPurchase(String sku) {
		return purchaseMap.get(sku);
	}

	/** null when the store has no details for the sku */
	public SkuDetails getSkuDetails(String sku) {
		return skuMap.get(sku);
	}

	/**
	 * Returns a new list on each call, so a caller can change it without touching the map. Its
	 * order follows the HashMap and is not fixed.
	 */
	public List<Purchase> getAllPurchases() {
		return new ArrayList<Purchase>(purchaseMap.values());
	}

	void addPurchase(Purchase p) {
		purchaseMap.put(p.getSku(), p);
	}

	void addSkuDetails(SkuDetails d) {
		skuMap.put(d.getSku(), d);
	}
}
