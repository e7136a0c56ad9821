/*
 * Runs a subclass's doWork in the background under an optional timer and reports exactly one
 * outcome to an ApiCallback: success, or an error after logging. A timeout, a thrown exception and
 * a plain cancel all end in onFail through the synchronized executeCallback, whose flag stops a
 * second delivery.
 */
package com.brareno.core.internal.task;

import android.os.AsyncTask;

import com.brareno.core.ApiCallback;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.exception.RequestFailException;
import com.brareno.core.exception.TaskCanceledException;
import com.brareno.core.exception.TimeoutException;
import com.brareno.core.exception.TokenExpiredException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.PPLog;

import java.net.SocketTimeoutException;
import java.util.concurrent.atomic.AtomicReference;

public abstract class TimeoutAsyncTask<Result, Param> extends AsyncTask<Param, Integer, Result> {
	protected final ApiCallback<Result> callback;
	protected final int timeout;
	/**
	 * Holds the first recorded failure. onCancelled and onPostExecute read it to decide which
	 * outcome to deliver.
	 */
	private AtomicReference<Throwable> exception = new AtomicReference<Throwable>(null);;
	private boolean isCallbackCalled = false;

	public TimeoutAsyncTask(ApiCallback<Result> callback, int timeout) {
		this.callback = callback;
		this.timeout = timeout;
	}

	protected abstract Result doWork(Param param);

	@Override
	protected Result doInBackground(Param... params) {
		// Runs on PPCore's handler. It cancels the task and delivers a TimeoutException directly,
		// so the later onCancelled finds the callback already called.
		Runnable timeoutRunnable = new Runnable() {
			@Override
			public void run() {
				PPLog.w("pplus", "TimoutAsyncTask: request timeout");
				cancel(true);
				executeCallback(new TimeoutException(), null);
			}
		};

		Result result = null;
		try {
			// A timeout of zero or less means no timer at all.
			if (timeout > 0) {
				PPCore.getInstance().getHandler().postDelayed(timeoutRunnable, timeout);
			}
			result = null;

			if (params != null) {
				result = doWork(params[0]);
			} else {
				result = doWork(null);
			}
		} catch (Throwable ex) {
			exception.set(ex);
			cancel(true);
		} finally {
			if (timeout > 0) {
				PPCore.getInstance().getHandler().removeCallbacks(timeoutRunnable);
			}
		}
		return result;
	}

	/**
	 * Synchronized because both the timer runnable and the AsyncTask end callbacks call it.
	 */
	protected synchronized void executeCallback(Throwable ex, Result result) {
		if (!isCallbackCalled) {
			if (ex != null) {
				exception.set(ex);
				onFail(ex);
			} else {
				callback.onSuccess(result);
			}
			isCallbackCalled = true;
		}
	}

	public Integer getTimeout() {
		return timeout;
	}

	@Override
	protected void onCancelled() {
		Throwable ex = exception.get();
		// A plain cancel with nothing recorded is reported as TaskCanceledException.
		executeCallback((ex == null) ? new TaskCanceledException() : ex, null);
	}

	protected void onFail(Throwable ex) {
		if (ex != null && ex instanceof RequestFailException) {
			PPLog.w("pplus", "Request Failed:" + ((RequestFailException) ex).throwable, ex);
		} else if (ex instanceof ApiFailException) {
			ApiFailException subEx = (ApiFailException) ex;
			PPLog.w("pplus", "API failed:" + subEx.resultCode + ":" + subEx.resultMsg, ex);
		} else {
			PPLog.w("pplus", "Task execution failed:" + ex.getClass(), ex);
		}

		// Token expiry is also reported to PPCore, in addition to the callback's onError.
		if (ex instanceof TokenExpiredException) {
			PPCore.getInstance().notifyTokenExpired();
		}

		// The callback sees a TimeoutException wrapping the socket timeout, while the log above
		// shows the original exception.
		if (ex instanceof SocketTimeoutException) {
			ex = new TimeoutException(ex);
		}

		callback.onError(ex);
	}

	@Override
	protected void onPostExecute(Result result) {
		Throwable ex = exception.get();
		if (ex == null) {
			executeCallback(null, result);
		} else {
			executeCallback(ex, null);
		}
	};

	@Override
	protected void onPreExecute() {
		// The callback's onPrepare runs before AsyncTask's own pre-execute step.
		callback.onPrepare();
		super.onPreExecute();
	}

}
