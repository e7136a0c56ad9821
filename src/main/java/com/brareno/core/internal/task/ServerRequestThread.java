/*
 * Sends one POST to a URL on its own thread: either URL-encoded form fields built from a map, or a
 * string sent as JSON. It tries up to three times. A 200 or 202 response ends the thread at once.
 * Other statuses retry immediately, and exceptions retry after a doubling sleep. Nothing is passed
 * back to the caller.
 */
package com.brareno.core.internal.task;

import android.text.TextUtils;
import android.util.Log;

import com.brareno.core.internal.request.RequestHelper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;

public class ServerRequestThread extends Thread {
	private String TAG = "ServerRequestThread";
	private String serverUrl = null;
	private Map<String, Object> params = null;
	private String stringData = null;
	/**
	 * Total tries, including the first one.
	 */
	private int maxAttempts = 3;
	private String mResult;
	/**
	 * The first sleep after an exception; it doubles each time, so 1000 ms after the first failure
	 * and 2000 ms after the second.
	 */
	private static final int BACKOFF_MILLI_SECONDS = 1000;

	public ServerRequestThread(String serverUrl, Map<String, Object> params) {
		this.serverUrl = serverUrl;
		this.params = params;
	}

	public ServerRequestThread(String serverUrl, String stringData) {
		this.serverUrl = serverUrl;
		this.stringData = stringData;
	}

	public void run() {
		URL url = null;
		try {
			url = new URL(serverUrl);
		} catch (MalformedURLException e) {
			// A bad URL ends the thread before any request is made.
			throw new IllegalArgumentException("invalid url: " + serverUrl);
		}
		StringBuilder bodyBuilder = new StringBuilder();
		Iterator<Map.Entry<String, Object>> iterator = null;
		// With null params the form body stays empty.
		if (params != null) {
			iterator = params.entrySet().iterator();
			// constructs the POST body using the parameters
			while (iterator.hasNext()) {
				Map.Entry<String, Object> param = iterator.next();
				// Keys and values are URL-encoded and joined as k1=v1&k2=v2.
				bodyBuilder.append(RequestHelper.encodeUrlUtf8(param.getKey())).append('=')
						.append(RequestHelper.encodeUrlUtf8(String.valueOf(param.getValue())));
				if (iterator.hasNext()) {
					bodyBuilder.append('&');
				}
			}
		}
		// This is a JVM-wide property, so it turns off connection reuse for every
		// HttpURLConnection in the process, not just this request.
		System.setProperty("http.keepAlive", "false");

		byte[] bytes = "".getBytes();
		// A non-empty stringData takes priority; otherwise the form body is sent, which may be
		// empty.
		if (TextUtils.isEmpty(stringData)) {
			bytes = bodyBuilder.toString().getBytes();
		} else {
			bytes = stringData.getBytes();
		}

		long backoff = BACKOFF_MILLI_SECONDS;
		for (int i = 1; i <= maxAttempts; i++) {
			HttpURLConnection conn = null;
			try {
				// Logs the form body as if it were a query string, although it is sent in the
				// request body.
				Log.d(TAG, 
						"(Trying attempt " + i + "/" + maxAttempts + ") "
								+ "request to : " + serverUrl + "?" + bodyBuilder.toString());

				conn = (HttpURLConnection) url.openConnection();
				conn.setDoOutput(true);
				conn.setUseCaches(false);
				conn.setConnectTimeout(5000); // 타임아웃 설정
				conn.setReadTimeout(5000);
				// Fixed-length streaming requires writing exactly bytes.length bytes before
				// reading the response.
				conn.setFixedLengthStreamingMode(bytes.length);
				conn.setRequestMethod("POST");
				// The parameter map goes out as form data, stringData as JSON.
				conn.setRequestProperty("Content-Type", TextUtils.isEmpty(stringData) ? "application/x-www-form-urlencoded" : "application/json");

				OutputStream out = conn.getOutputStream();
				out.write(bytes);
				out.close();

				// Blocks until the status line arrives. Connect or read delays over 5000 ms throw
				// and are handled in the catch block.
				int status = conn.getResponseCode();
				switch (status) {
				case HttpURLConnection.HTTP_OK:
				case HttpURLConnection.HTTP_ACCEPTED:
					// Only 200 and 202 count as success; a 201, for example, falls to default and
					// triggers a retry.
					return;
				case HttpURLConnection.HTTP_NOT_FOUND:
					Log.e(TAG, "Server reponse error : HTTP_NOT_FOUND " + status);
					break;
				case HttpURLConnection.HTTP_GATEWAY_TIMEOUT:
					Log.e(TAG, "Server reponse error : HTTP_GATEWAY_TIMEOUT " + status);
					break;
				default:
					Log.e(TAG, "Server reponse error : HTTP_SERVER_ERROR " + status);
				}

				// 마지막 시도이면 무시하고 리턴
				if (i == maxAttempts) {
					// A bad status on an earlier attempt moves straight to the next attempt with
					// no sleep.
					break;
				}
			} catch (Exception e) {
				Log.e(TAG, "ServerRequestThread exception : " + e.toString());
				// On the last attempt the loop ends without sleeping.
				if (i == maxAttempts) {
					String exceptionStatus = e.toString();
					if (exceptionStatus.indexOf(":") > -1) {
						exceptionStatus = exceptionStatus.substring(0, exceptionStatus.indexOf(":"));
					}
					break;
				}
				try {
					Thread.sleep(backoff);
				} catch (InterruptedException e1) {
					Log.e(TAG, "Thread interrupted: abort remaining retries!");
				}
				// Doubles the wait after each exception: 1000 ms, then 2000 ms.
				backoff *= 2;
			} finally {
				// Runs on every path, including the successful return.
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
	}

}
