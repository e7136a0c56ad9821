/*
 * Starts a guest login from a background thread, taking the activity and the caller's callback
 * from a map under the keys "activity" and "callback". On success it caches the returned JSON
 * before passing it on; errors are forwarded unchanged.
 */
package com.brareno.ui.internal;

import android.app.Activity;
import android.os.AsyncTask;

import com.brareno.base.manager.PPDataCacheManager;
import com.brareno.core.PPCallback;
import com.brareno.core.internal.util.PPLog;
import com.brareno.ui.PPImpl;

import java.util.Map;

public class LoginAsyncTask extends AsyncTask<Map<String, Object>, String, String> {

	@Override
	protected String doInBackground(Map<String, Object>... params) {

		Map<String, Object> map = params[0];
		final Activity act = (Activity) map.get("activity");

		final PPCallback callback = (PPCallback) map.get("callback");
		PPImpl.getInstanceIfValid().loginByGamePlayIdGuest(act, new PPCallback() {
			
			@Override
			public void onError(String error) {
				callback.onError(error);
			}
			
			@Override
			public void onSuccess(String param) {
				String jsonString=param;
				PPLog.d("LoginTask : jsonString :"+jsonString);
				// Stored before the caller hears of success, so code run from its callback can
				// read the cached login info.
				PPDataCacheManager.putString("KEY_SHARED_LOGIN_INFO", jsonString);
				callback.onSuccess(param);
			}
		});

		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
	}
}
