/*
 * A static registry of running tasks keyed by name. run checks and registers a task under a lock
 * and then executes it, and unregister clears the entry when that task ends.
 */
package com.brareno.core.internal.task;

import android.os.AsyncTask;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs at most one SingleRunningAsyncTask per task name. A task whose name is already running is
 * not started; it gets onAlreadyRunning instead. A task leaves the registry when it finishes or
 * is cancelled.
 */
public class TaskRunner {

	private static final Map<String, SingleRunningAsyncTask<?, ?>> runningTasks = new HashMap<String, SingleRunningAsyncTask<?, ?>>();

	@SuppressWarnings("unchecked")
	public static <Result, Param> void run(SingleRunningAsyncTask<Result, Param> task, Param param) {
		synchronized (runningTasks) {
			// The check and the put happen under one lock, so two callers cannot both register the
			// same name.
			if (runningTasks.containsKey(task.getTaskName())) {
				task.onAlreadyRunning();
				return;
			}
			runningTasks.put(task.getTaskName(), task);
		}
		// Started outside the lock, so the lock covers only the registry; the thread pool lets
		// tasks with different names run in parallel.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, param);
	}

	public static void unregister(SingleRunningAsyncTask<?, ?> task) {
		synchronized (runningTasks) {
			// The entry is removed only when it is this very task object, so a stale unregister
			// cannot drop a newer task that uses the same name.
			if (runningTasks.get(task.getTaskName()) == task) {
				runningTasks.remove(task.getTaskName());
			}
		}
	}
}
