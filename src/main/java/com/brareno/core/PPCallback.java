package com.brareno.core;

/**
 * Callback that hands the game a JSON message string.
 */
public interface PPCallback {

	void onSuccess(String result);

	void onError(String result);

}
