package com.brareno.core.exception;

/**
 * The task was cancelled before it reported a result.
 */
public class TaskCanceledException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public TaskCanceledException() {
		super();
	}

}
