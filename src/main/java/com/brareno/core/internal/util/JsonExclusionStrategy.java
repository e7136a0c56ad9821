/*
 * A Gson exclusion hook with two independent rules: one whole class matched by identity, and any
 * field that carries JsonExclude.
 */
package com.brareno.core.internal.util;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

/**
 * Skips fields marked with JsonExclude, and the class given (none when it is null).
 */
public class JsonExclusionStrategy implements ExclusionStrategy {
	private final Class<?> typeToSkip;

	public JsonExclusionStrategy(Class<?> typeToSkip) {
		this.typeToSkip = typeToSkip;
	}

	@Override
	public boolean shouldSkipClass(Class<?> c) {
		// An exact identity match, so subclasses of typeToSkip are not skipped.
		return c == typeToSkip;
	}

	@Override
	public boolean shouldSkipField(FieldAttributes attr) {
		// Works only because JsonExclude has runtime retention; without it the annotation would
		// not be visible here.
		return attr.getAnnotation(JsonExclude.class) != null;
	}
}
