/*
 * Mutable holder for a purchase verification outcome: a result flag with the payment ID, purchase
 * token and the developer and user payloads.
 */
package com.brareno.core.model.purchase;

public class VerifyResult {
	boolean result;
	String payId;
	String purchaseToken;
	String developerPayload;
	String userPayload;
	public String getDeveloperPayload() {
		return developerPayload;
	}
	public String getPayId() {
		return payId;
	}
	public String getPurchaseToken() {
		return purchaseToken;
	}
	public String getUserPayload() {
		return userPayload;
	}
	/**
	 * This boolean getter is named isResult, and result stays false until setResult is called.
	 */
	public boolean isResult() {
		return result;
	}
	public void setDeveloperPayload(String developerPayload) {
		this.developerPayload = developerPayload;
	}
	public void setPayId(String payId) {
		this.payId = payId;
	}
	public void setPurchaseToken(String purchaseToken) {
		this.purchaseToken = purchaseToken;
	}
	public void setResult(boolean result) {
		this.result = result;
	}
	public void setUserPayload(String userPayload) {
		this.userPayload = userPayload;
	}
	@Override
	public String toString() {
		// Lists every field, with result first and payId last.
		return "VerifyResult [result=" + result + ", purchaseToken=" + purchaseToken + ", developerPayload="
				+ developerPayload + ", userPayload=" + userPayload + ", payId=" + payId + "]";
	}
}
