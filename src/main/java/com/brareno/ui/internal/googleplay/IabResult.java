/*
 * Immutable pair of response code and message that Backing hands to its listeners; only code 0
 * counts as success, all other codes as failure.
 */
package com.brareno.ui.internal.googleplay;

/**
 * Outcome of a Backing operation: the billing response code (0 = OK) or one of Backing's own
 * negative codes, with a message.
 */
public class IabResult {

	private final int response;
	private final String message;

	public IabResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public int getResponse() {
		return response;
	}

	public boolean isSuccess() {
		return response == Backing.BILLING_RESPONSE_RESULT_OK;
	}

	@Override
	public String toString() {
		return "IabResult: " + message + " (response: " + response + ")";
	}
}
