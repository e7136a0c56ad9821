/*
 * Immutable page window whose offset and item count are fixed at construction.
 */
package com.brareno.core.model;

/**
 * Start offset and size of the page to request.
 */
public class PagingParam {
	public final long start;
	public final long size;

	public PagingParam(long start, long size) {
		this.start = start;
		this.size = size;
	}
}
