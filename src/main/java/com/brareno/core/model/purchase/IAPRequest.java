/*
 * Mutable purchase request holding a payment ID, payment date, in-app ID, payload and a
 * ProductType use type, each set and read through plain accessors.
 */
package com.brareno.core.model.purchase;

public class IAPRequest {
	private String payId;
	/**
	 * The payment date is kept as a string, so no date parsing or checking happens here.
	 */
	private String payDt;
	private String inappId;
	private String payload;
	private ProductType useType;
	
	

	public String getInappId() {
		return inappId;
	}

	public String getPayDt() {
		return payDt;
	}

	public String getPayId() {
		return payId;
	}

	public String getPayload() {
		return payload;
	}

	public ProductType getUseType() {
		return useType;
	}
	
	
	public void setInappId(String inappId) {
		this.inappId = inappId;
	}

	public void setPayDt(String payDt) {
		this.payDt = payDt;
	}

	public void setPayId(String payId) {
		this.payId = payId;
	}

	public void setPayload(String payload) {
		this.payload = payload;
	}

	public void setUseType(ProductType useType) {
		this.useType = useType;
	}
}
