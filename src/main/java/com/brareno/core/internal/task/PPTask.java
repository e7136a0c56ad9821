/*
 * Runs a subclass's doWork off the main thread with a watchdog timer, then reports the outcome to
 * a PPCallbackAdapter as onPrepare, then onComplete, then onSuccess or onFail. The timer is this
 * object's own run method, posted on a main-looper Handler when work starts and removed when it
 * ends. If it fires while the task is still running, it records a timeout and cancels the task.
 * The failure is held in a shared AtomicReference, and a synchronized guard keeps onSuccess or
 * onFail from being delivered more than once. Tasks go to either AsyncTask's pool or a private
 * bounded pool.
 */
package com.brareno.core.internal.task;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.brareno.base.exception.PPCancelException;
import com.brareno.base.exception.PPException;
import com.brareno.base.manager.PPLoggerManager;
import com.brareno.base.util.PPLogger;
import com.brareno.core.PPCallbackAdapter;
import com.brareno.core.exception.PPTimeoutException;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public abstract class PPTask<Params, Result> extends AsyncTask<Params, Void, Result> implements Runnable {
	private static final PPLogger logger = PPLoggerManager.getLogger(PPTask.class);

	/**
	 * Ten seconds, used by the one-argument constructor.
	 */
	private static final long DEFAULT_TASK_TIMEOUT = 10 * 1000L;

	/**
	 * Pool sizes scale with the CPU count: on 4 CPUs that gives 5 core threads and up to 9 threads
	 * in all.
	 */
	private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
	private static final int CORE_POOL_SIZE = CPU_COUNT + 1;
	private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
	private static final int KEEP_ALIVE = 1;
	private static final ThreadFactory sThreadFactory = new ThreadFactory() {
		private final AtomicInteger mCount = new AtomicInteger(1);

		public Thread newThread(Runnable r) {
			return new Thread(r, "AsyncTask #" + mCount.getAndIncrement());
		}
	};

	/**
	 * ThreadPoolExecutor adds threads past the core size only when this 128-slot queue is full.
	 * With the queue full and the maximum reached, it rejects new tasks.
	 */
	private static final BlockingQueue<Runnable> sPoolWorkQueue = new LinkedBlockingQueue<Runnable>(128);
	private static final Executor PP_THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE,
			TimeUnit.SECONDS, sPoolWorkQueue, sThreadFactory);

	/**
	 * Written on the worker thread by doInBackground and on the main thread by run, then read in
	 * executeCallback, so it needs atomic access.
	 */
	private final AtomicReference<PPException> mException = new AtomicReference<PPException>();

	/**
	 * Only read and set inside the synchronized executeCallback.
	 */
	private boolean mCallbackCalled = false;

	protected final long mTimeout;

	protected final PPCallbackAdapter<Result> mCallback;

	/**
	 * Shared by every task, so each timeout runnable runs on the main thread.
	 */
	private static final Handler mHandler = new Handler(Looper.getMainLooper());

	public PPTask(PPCallbackAdapter<Result> callback) {
		this(DEFAULT_TASK_TIMEOUT, callback);
	}

	public PPTask(long timeout, PPCallbackAdapter<Result> callback) {
		mTimeout = timeout;
		mCallback = callback;
	}

	/**
	 * onComplete runs on every call, before the guard. After that, onFail or onSuccess runs only
	 * once, chosen by whether an exception was recorded.
	 */
	private synchronized void executeCallback(Result result) {
		onComplete();
		if (!mCallbackCalled) {
			mCallbackCalled = true;
			PPException exception = mException.get();
			if (exception != null) {
				logger.w("Task failed execution : ", exception);
				onFail(exception);
			} else {
				logger.d("Task success");
				onSuccess(result);
			}
		}
	}

	protected abstract Result doWork(Params param);

	@SuppressWarnings("unchecked")
	@Override
	protected final Result doInBackground(Params... params) {
		Result result = null;
		try {
			// Posted before doWork so the timer covers it, and removed in finally so a finished
			// task is never marked as timed out.
			mHandler.postDelayed(this, mTimeout);
			// Only the first parameter is passed on; a null varargs array becomes a null argument.
			result = doWork(params != null ? params[0] : null);
		} catch (PPException e) {
			mException.set(e);
		} finally {
			mHandler.removeCallbacks(this);
		}
		return result;
	}

	public AsyncTask executeDefaultTaskPool(Params... params) {
		// executeOnExecutor needs API 11, so older devices fall back to execute.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			return executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
		} else {
			return execute(params);
		}
	}

	public AsyncTask executePPTaskPool(Params... params) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			return executeOnExecutor(PP_THREAD_POOL_EXECUTOR, params);
		} else {
			return execute(params);
		}
	}

	@Override
	protected void onCancelled() {
		// A timeout set by run is kept. Any other cancellation is reported as PPCancelException.
		if (mException.get() == null) {
			mException.set(new PPCancelException());
		}
		executeCallback(null);
	}

	protected void onComplete() {
		mCallback.onComplete();
	}

	protected void onFail(PPException e) {
		mCallback.onFail(e);
	}

	@Override
	protected void onPostExecute(Result result) {
		executeCallback(result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		mCallback.onPrepare();
	}

	protected void onSuccess(Result result) {
		mCallback.onSuccess(result);
	}

	@Override
	public void run() {
		// Runs on the main thread. A task still RUNNING gets PPTimeoutException and is cancelled,
		// so AsyncTask calls onCancelled instead of onPostExecute.
		if (this.getStatus() == Status.RUNNING) {
			mException.set(new PPTimeoutException());
			this.cancel(true);
		}
	}
}
