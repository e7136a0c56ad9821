/*
 * Unchecked exception that carries an integer error code with the usual message and cause, and
 * renders both as a JSON-like string from getMessage.
 */
package com.brareno.base.exception;

import java.io.Serializable;

public class PPException extends RuntimeException implements Serializable {

    /**
     * Stays -1 when one of the two message-only constructors is used.
     */
    protected int mErrorCode = -1;

    public PPException(int errorCode) {
        super();
        mErrorCode = errorCode;
    }

    public PPException(int errorCode, Throwable tr) {
        super(tr);
        mErrorCode = errorCode;
    }

    public PPException(String detailMessage) {
        super(detailMessage);
    }

    public PPException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public PPException(int errorCode, String detailMessage) {
        super(detailMessage);
        mErrorCode = errorCode;
    }

    public PPException(int errorCode, String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    protected String getErrorMsg() {
        return super.getMessage();
    }

    @Override
    public String getMessage() {
        // The text comes from getErrorMsg, so a subclass can change that part without touching the
        // format; code 400 with message "declined" yields {"error_code": 400, "error_msg":
        // declined}, and a null message prints as null.
        return String.format("{\"error_code\": %d, \"error_msg\": %s}", mErrorCode, getErrorMsg());
    }

}
