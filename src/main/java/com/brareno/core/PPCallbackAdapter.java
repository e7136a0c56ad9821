/*
 * Chains callbacks: each of the five event methods passes its argument to the adapter given at
 * construction, or does nothing when none was given, so a subclass can override some events and
 * call super to pass them on.
 */
package com.brareno.core;

import com.brareno.base.exception.PPException;

public class PPCallbackAdapter<T> {
    /**
     * Next adapter in the chain; null ends the chain and makes every method a no-op.
     */
    protected PPCallbackAdapter<T> mCallback;

    public PPCallbackAdapter() {
    }

    public PPCallbackAdapter(PPCallbackAdapter<T> callback) {
        this.mCallback = callback;
    }
    
    public void onComplete() {
        if (mCallback != null) {
            mCallback.onComplete();
        }
    }

    public void onError(T result) {
        if (mCallback != null) {
            mCallback.onError(result);
        }
    }

    public void onFail(PPException exception) {
        if (mCallback != null) {
            mCallback.onFail(exception);
        }
    }

    public void onPrepare() {
        if (mCallback != null) {
            mCallback.onPrepare();
        }
    }

    public void onSuccess(T result) {
        if (mCallback != null) {
            mCallback.onSuccess(result);
        }
    }
}
