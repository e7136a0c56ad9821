/*
 * Read-only result of one purchase, exposing order, product, payment, payload and token values
 * plus a time, a result flag and an effect flag.
 */
package com.brareno.core.model.purchase;

public class GoogleIAPResult {
	/**
	 * The fields have package access and no setters, so only code in this package or reflection
	 * can fill them; toString lists every field except wrongMember.
	 */
	String orderId;
	String productId;
	String productType;
	String payId;
	String userPayload;
	String developerPayload;
	String purchaseToken;	
	String googlePurchaseToken;
	/**
	 * wrongMember and time stay 0, and the booleans stay false, until something fills them.
	 */
	long wrongMember;
	long time;
	boolean result;
	boolean isEffected;
	
	public String getOrderId() {
		return orderId;
	}
	public String getProductId() {
		return productId;
	}
	public String getProductType() {
		return productType;
	}	
	public String getPayId() {
		return payId;
	}
	public String getUserPayload() {
		return userPayload;
	}
	public String getDeveloperPayload() {
		return developerPayload;
	}
	public String getPurchaseToken() {
		return purchaseToken;
	}
	public String getGooglePurchaseToken() {
		return googlePurchaseToken;
	}
	public long getTime() {
		return time;
	}
	public boolean getResult() {
		return result;
	}
	public boolean getIsEffected() {
		return isEffected;
	}
	public long getWrongMember() {
		return wrongMember;
	}
	@Override
	public String toString() {
		return "GoogleIAPResult [orderId=" + orderId + ", productId=" + productId + ", productType=" + productType
				+ ", payId=" + payId + ", userPayload=" + userPayload + ", developerPayload=" + developerPayload
				+ ", purchaseToken=" + purchaseToken + ", googlePurchaseToken=" + googlePurchaseToken + ", time="
				+ time + ", result=" + result + ", isEffected=" + isEffected + "]";
	}
}
