/*
 * Holds the process-wide context and starts the data cache; getAppContext throws PPInitException
 * until initialize has run.
 */
package com.brareno.base;

import android.content.Context;

import com.brareno.base.exception.PPInitException;
import com.brareno.base.manager.PPDataCacheManager;

public class PPBase {

	private static volatile Context appContext;

	public static Context getAppContext() {
		if (appContext == null) {
			throw new PPInitException();
		} else {
			return appContext;
		}
	}

	public synchronized static void initialize(Context context) {
		Context applicationContext = context.getApplicationContext();
		// Falls back to the given context when getApplicationContext returns null.
		appContext = applicationContext != null ? applicationContext : context;

        PPDataCacheManager.initialize(context);
    }

}
