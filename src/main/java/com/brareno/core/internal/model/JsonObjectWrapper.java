/*
 * A mutable box around a Gson JsonObject: it is built empty and filled through setJsonObject, and
 * getJsonObject returns null until then.
 */
package com.brareno.core.internal.model;

import com.google.gson.JsonObject;

/**
 * Holds a raw JSON object as Gson read it; null when the JSON was not an object.
 */
public class JsonObjectWrapper {
	private JsonObject jsonObject;

	public JsonObjectWrapper() {
	}

	public JsonObject getJsonObject() {
		return jsonObject;
	}

	public void setJsonObject(JsonObject jsonObject) {
		this.jsonObject = jsonObject;
	}
}
