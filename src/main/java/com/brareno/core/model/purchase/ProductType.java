/*
 * Four product use types: consumable, non-consumable, and two subscription kinds.
 */
package com.brareno.core.model.purchase;

/**
 * Use type of an in-app product as the server names it (use_type).
 */
public enum ProductType {
	CONSUMABLE, NONCONSUMABLE, SUBSCRIPTION, SUBSCRIPTION_GLOBAL
}
