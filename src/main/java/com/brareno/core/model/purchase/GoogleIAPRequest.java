/*
 * Carries a product ID, a payload and a use type for one purchase request. The getters expose
 * payload and inappId as the developer payload and the in-app product ID.
 */
package com.brareno.core.model.purchase;

public class GoogleIAPRequest {
	private String inappId; 	// unique product id
	private String payload;
	private String useType;
	
	public GoogleIAPRequest(){}

	public GoogleIAPRequest(String inappId, String payload, String useType) {
		this.inappId = inappId;
		this.payload = payload;
		this.useType = useType;
	}
	
	public String getDeveloperPayload() {
		return payload;
	}

	public String getInAppProductId() {
		return inappId;
	}

	public String getUseType() {
		return useType;
	}
}
