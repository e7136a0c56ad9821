/*
 * A TimeoutAsyncTask that removes itself from TaskRunner on both end paths, cancelled or finished,
 * before the base class delivers callbacks. It also forwards an already-running notice to its
 * callback.
 */
package com.brareno.core.internal.task;

import com.brareno.core.ApiCallback;

public abstract class SingleRunningAsyncTask<Result, Param> extends TimeoutAsyncTask<Result, Param> {
	private String requestName = null;

	public SingleRunningAsyncTask(ApiCallback<Result> callback, int timeout) {
		super(callback, timeout);
	}

	public String getRequestName() {
		return requestName;
	}

	public abstract String getTaskName();

	public void onAlreadyRunning() {
		callback.onAlreadyRunning();
	}

	@Override
	protected void onCancelled() {
		// Unregisters before super, so the task is gone from TaskRunner before any callback code
		// runs.
		TaskRunner.unregister(this);
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(Result result) {
		TaskRunner.unregister(this);
		super.onPostExecute(result);
	}

	public void setRequestName(String requestName) {
		this.requestName = requestName;
	}

}
