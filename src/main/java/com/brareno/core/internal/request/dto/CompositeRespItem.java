/*
 * An immutable pair of one JsonResult of any type and its success flag; create only forwards to
 * the constructor.
 */
package com.brareno.core.internal.request.dto;

/**
 * One item of a composite response and whether it succeeded.
 */
public class CompositeRespItem {
	private final JsonResult<?> item;
	private final boolean success;

	public CompositeRespItem(JsonResult<?> item, boolean success) {
		this.item = item;
		this.success = success;
	}

	public static CompositeRespItem create(JsonResult<?> item, boolean success) {
		return new CompositeRespItem(item, success);
	}
}
