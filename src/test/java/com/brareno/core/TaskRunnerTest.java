/*
 * Checks that TaskRunner runs only one task per name at a time. Every task built by task() reports
 * the name login and blocks on a shared latch, and each callback outcome is recorded in events in
 * order.
 */
package com.brareno.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brareno.core.internal.task.SingleRunningAsyncTask;
import com.brareno.core.internal.task.TaskRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class TaskRunnerTest {

	private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

	private SingleRunningAsyncTask<String, String> task(final String label, final CountDownLatch release) {
		return new SingleRunningAsyncTask<String, String>(new ApiCallbackAdapter<String>() {
			@Override
			public void onAlreadyRunning() {
				events.add(label + ":already");
			}

			@Override
			public void onSuccess(String result) {
				events.add(label + ":" + result);
			}
		}, 0) {
			@Override
			public String getTaskName() {
				return "login";
			}

			@Override
			protected String doWork(String param) {
				try {
					// Blocks until the test counts the latch down, so the first task is still
					// running when the second is tried.
					release.await();
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
				return param;
			}
		};
	}

	/**
	 * Polls up to 500 times, sleeping 10 ms each round and idling the main looper so posted
	 * callbacks run. On timeout it returns quietly and leaves the failure to the following
	 * assertion.
	 */
	private void waitFor(int count) throws InterruptedException {
		for (int i = 0; i < 500 && events.size() < count; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void oneRunningTaskPerName() throws Exception {
		CountDownLatch release = new CountDownLatch(1);
		TaskRunner.run(task("first", release), "ok");
		TaskRunner.run(task("second", release), "ok");
		// The second run is refused at once, before the first task has been released.
		assertEquals(Arrays.asList("second:already"), events);

		release.countDown();
		waitFor(2);
		// The first task has finished and left the registry, so the name can run again.
		TaskRunner.run(task("third", release), "ok");
		waitFor(3);
		assertEquals(Arrays.asList("second:already", "first:ok", "third:ok"), events);
	}
}
