package com.brareno.base.exception;

/**
 * A base facility was used before PPBase.initialize.
 */
public class PPInitException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public PPInitException() {
        super("PPBase is not initialized");
    }

}
