/*
 * Holds the outcome of one purchase and converts the product type between a stored string and the
 * ProductType enum. Only the string form is stored; getProductTypeEnum and the ProductType
 * overload of setProductType translate to and from it, so both forms agree on a round trip.
 */
package com.brareno.core.model.purchase;

import java.io.Serializable;

public class IAPResult implements Serializable{
	String orderId;
	String purchaseId;
	String productId;
	String productType;
	String inappId;
	String payId;
	String userPayload;
	String developerPayload;
	String purchaseToken;	
	String googlePurchaseToken;
	/**
	 * wrongMember, result, isEffected and isCanceled have no setters. With package access they can
	 * be filled only from this package or by reflection, and otherwise keep their defaults of 0
	 * and false.
	 */
	long wrongMember;
	long time;
	boolean result;
	boolean isEffected;
	boolean isCanceled;

	public String getDeveloperPayload() {
		return developerPayload;
	}
	public String getGooglePurchaseToken() {
		return googlePurchaseToken;
	}
		
	public String getInappId() {
		return inappId;
	}
	public boolean getIsEffected() {
		return isEffected;
	}
	public String getOrderId() {
		return orderId;
	}
	public String getPayId() {
		return payId;
	}
	public String getProductId() {
		return productId;
	}
	public String getProductType() {
		return productType;
	}
	/**
	 * Only the exact string "subs" maps to SUBSCRIPTION; null, "inapp" or any other value falls
	 * back to CONSUMABLE.
	 */
	public ProductType getProductTypeEnum() {
		if("subs".equals(productType)) {
			return ProductType.SUBSCRIPTION;
		}
		return ProductType.CONSUMABLE;
	}
	
	public String getPurchaseId() {
		return purchaseId;
	}
	public String getPurchaseToken() {
		return purchaseToken;
	}
	public boolean getResult() {
		return result;
	}
	public long getTime() {
		return time;
	}
	public String getUserPayload() {
		return userPayload;
	}
	public long getWrongMember() {
		return wrongMember;
	}
	
	public void setDeveloperPayload(String developerPayload) {
		this.developerPayload = developerPayload;
	}
	public void setGooglePurchaseToken(String googlePurchaseToken) {
		this.googlePurchaseToken = googlePurchaseToken;
	}
	
	public void setInappId(String inappId) {
		this.inappId = inappId;
	}
		
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	public void setPayId(String payId) {
		this.payId = payId;
	}
	public void setProductId(String productId) {
		this.productId = productId;
	}
	/**
	 * Writes "subs" for SUBSCRIPTION and "inapp" for any other value, null included. CONSUMABLE
	 * therefore gives "inapp", which getProductTypeEnum reads back as CONSUMABLE.
	 */
	public void setProductType(ProductType productType) {
		this.productType = productType == ProductType.SUBSCRIPTION ? "subs" : "inapp";  
	}
	
	/**
	 * Stores the string as given. With both overloads present, a bare null argument does not
	 * compile without a cast.
	 */
	public void setProductType(String productType) {
		this.productType = productType;
	}
	public void setPurchaseId(String purchaseId) {
		this.purchaseId = purchaseId;
	}
	public void setPurchaseToken(String purchaseToken) {
		this.purchaseToken = purchaseToken;
	}
	public void setTime(long time) {
		this.time = time;
	}
	public void setUserPayload(String userPayload) {
		this.userPayload = userPayload;
	}
	@Override
	public String toString() {
		return "GoogleIAPResult{" +
				"orderId='" + orderId + '\'' +
				", productId='" + productId + '\'' +
				", productType='" + productType + '\'' +
				", payId='" + payId + '\'' +
				", developerPayload='" + developerPayload + '\'' +
				", userPayload='" + userPayload + '\'' +
				", purchaseToken='" + purchaseToken + '\'' +
				", productId='" + purchaseId + '\'' +
				", googlePurchaseToken='" + googlePurchaseToken + '\'' +
				", time=" + time +
				", result=" + result +
				", isEffected=" + isEffected +
				", isCanceled=" + isCanceled +
				'}';
	}

	public boolean isCanceled() {
		return isCanceled;
	}
}
