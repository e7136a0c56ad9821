/*
 * Performs one HTTP exchange on a connection the caller has already opened. It sets the method and
 * the locale, fingerprint, timestamp and version headers, and for POST writes the parameters as a
 * UTF-8 body. It rejects any status of 400 or more and otherwise returns the whole body as a
 * string. Checked exceptions from the connection or the stream escape unchanged through
 * sneakyRethrow, so sendAndRecv and readStreamToString declare none.
 */
package com.brareno.core.internal.request;

import com.brareno.base.exception.PPException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.request.dto.ApiAuthType;
import com.brareno.core.internal.util.EncryptUtil;
import com.brareno.core.internal.util.PPLog;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.Locale;
import java.util.Map;

public class BasicRequestHandler implements PPHandler<String> {

	public static final String PARAM_IMEI = "pp-imei";

	public static final String PARAM_SECURE_ID = "cp-ud";

	public static final String PARAM_ACCESS_TOKEN = "access_token";

	public static final String PARAM_LOCAL_CD = "local_cd";

	public static final String PARAM_DEVICE_CD = "device_cd";

	public static final String PARAM_DEVICE_CD_VAL = "ANDROID";

	public static final String PARAM_LOCALE = "locale";

	public static final String PARAM_PACKET_FP = "fp";

	public static final String PARAM_PACKET_TS = "ts";

	public static final String PARAM_PACKET_VER = "ver";

	public static final String PARAM_USER_AGENT = "User-Agent";

	private String method;
	private ApiAuthType authType;

	public BasicRequestHandler(String method, ApiAuthType authType) {
		super();
		this.method = method;
		this.authType = authType;
	}

	private static final String API_VERSION ="4";
	
	@Override
	public String sendAndRecv(final HttpURLConnection conn,
			final Map<String, Object> params) {

		String respString = "";
		// 1. header에 붙일 내용을 setting한다.
		try {
			conn.setRequestMethod(method);

			conn.setRequestProperty(PARAM_LOCALE, Locale.getDefault()
					.toString());

			// One timestamp feeds both the fp hash, made with the configured app secret, and the
			// ts header, so the two always describe the same instant.
			long timestamp = System.currentTimeMillis();
			String packetFp = EncryptUtil.generateTimestampHash(
					timestamp, (PPCore.getInstance().getConfig()).appSecret);

			conn.setRequestProperty(PARAM_PACKET_FP, packetFp);
			conn.setRequestProperty(PARAM_PACKET_TS,
					Long.toString(timestamp));
			conn.setRequestProperty(PARAM_PACKET_VER,API_VERSION);
			// data를 보낸다.
			if (this.method.equalsIgnoreCase(HttpMethod.POST.name())) {
				// Reached on a case-insensitive match with POST; other methods send no body and
				// never read params.
				conn.setDoOutput(true);
				// Zero asks HttpURLConnection for its default chunk length, so the body streams
				// without a Content-Length.
				conn.setChunkedStreamingMode(0);

				String postData = RequestHelper
						.appendUrlParam(params);
				conn.getOutputStream().write(postData.getBytes("UTF-8"));

			}
			PPLog.d("pplus_network", "requset v2 url:" + conn.getURL());
			PPLog.d("pplus_network",
					"requset v2 header:" + conn.getHeaderFields());
			// getResponseCode completes the request and reads the status line, so the body must
			// already be written by this point.
			PPLog.d("pplus_network",
					"response v2 code:" + conn.getResponseCode());
			PPLog.d("pplus_network",
					"response v2 message:" + conn.getResponseMessage());

			// Any 4xx or 5xx status becomes a PPException carrying the code, for example 404 gives
			// "response code: 404", and the body is not read.
			if (conn.getResponseCode() >= HttpURLConnection.HTTP_BAD_REQUEST) {

				throw new PPException("http bad request! response code: "
						+ conn.getResponseCode());

			}
			// Process the data
			InputStream is = conn.getInputStream();
			respString = readStreamToString(is);
			PPLog.d("pplus_network", "response body:" + respString);

			return respString;
		} catch (Throwable e) {
			throw sneakyRethrow(e);
		}
	}

	/**
	 * Reads an InputStream and converts it to a String.
	 * 
	 * @param stream
	 *            InputStream containing HTTP response.
	 * @return String version of stream.
	 */
	public String readStreamToString(InputStream stream) {
		// Reads 8192 characters at a time until read returns -1, decoding with the platform
		// default charset, and closes both wrappers in finally even when reading fails.
		try {
			BufferedInputStream is = null;
			BufferedReader r = null;
			try {
				is = new BufferedInputStream(stream);
				r = new BufferedReader(new InputStreamReader(is));
				StringBuilder sb = new StringBuilder();
				final int BUFFER_SIZE = 8192;
				char[] buffer = new char[BUFFER_SIZE];
				while (true) {
					int readed = r.read(buffer);
					if (readed == -1)
						break;
					sb.append(buffer, 0, readed);
				}
				return sb.toString();
			} finally {
				if (is != null) {
					is.close();
				}
				if (r != null) {
					r.close();
				}
			}
		} catch (Throwable e) {
			throw sneakyRethrow(e);
		}
	}

	// checked exception 을 선언 없이 그대로 다시 던진다.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyRethrow(Throwable thrown) throws T {
		// T is inferred as RuntimeException at each call and the cast is erased, so the original
		// exception, checked or not, is thrown as it is. The RuntimeException return type lets
		// callers write throw sneakyRethrow(e).
		throw (T) thrown;
	}
}
