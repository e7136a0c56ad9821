/*
 * Writes a multipart body by hand onto an HttpURLConnection that the caller opens, then reads the
 * reply with BasicRequestHandler's stream reader. sendAndRecv sets the method, the headers and
 * chunked mode, so it must run before the connection is connected. Every part is streamed straight
 * to the connection, and any failure, checked or unchecked, leaves through sneakyRethrow without
 * being wrapped.
 */
package com.brareno.core.internal.request;

import com.brareno.base.exception.PPException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.request.dto.ApiAuthType;
import com.brareno.core.internal.util.EncryptUtil;
import com.brareno.core.internal.util.PPLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Locale;
import java.util.Map;

/**
 * Sends the params as multipart/form-data with the same locale, fp, ts and ver headers as
 * BasicRequestHandler: File values become file parts, every other value a text part. Returns the
 * response body; a status of 400 or more is a PPException.
 */
public class MultiPartRequestHandler implements PPHandler<String> {

	private static final String LINE_END = "\r\n";

	private static final String API_VERSION = "4";

	private String charset;
	private String method;
	private ApiAuthType authType;

	public MultiPartRequestHandler(String charset, String method, ApiAuthType authType) {
		this.charset = charset;
		this.method = method;
		this.authType = authType;
	}

	@Override
	public String sendAndRecv(HttpURLConnection conn, Map<String, Object> params) {
		// The clock value makes the boundary: time 1700000000000 gives "----pp1700000000000",
		// which separates every part and, with a trailing "--", ends the body.
		String boundary = "----pp" + System.currentTimeMillis();
		try {
			conn.setRequestMethod(method);
			conn.setRequestProperty(BasicRequestHandler.PARAM_LOCALE, Locale.getDefault().toString());

			// Read once, so the fp hash and the ts header carry the same timestamp.
			long timestamp = System.currentTimeMillis();
			conn.setRequestProperty(BasicRequestHandler.PARAM_PACKET_FP,
					EncryptUtil.generateTimestampHash(timestamp, PPCore.getInstance().getConfig().appSecret));
			conn.setRequestProperty(BasicRequestHandler.PARAM_PACKET_TS, Long.toString(timestamp));
			conn.setRequestProperty(BasicRequestHandler.PARAM_PACKET_VER, API_VERSION);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

			conn.setDoOutput(true);
			// A chunk length of 0 lets HttpURLConnection choose its default chunk size, so the
			// body streams without knowing its total length first.
			conn.setChunkedStreamingMode(0);
			OutputStream out = conn.getOutputStream();
			if (params != null) {
				for (Map.Entry<String, Object> entry : params.entrySet()) {
					Object value = entry.getValue();
					StringBuilder head = new StringBuilder();
					head.append("--").append(boundary).append(LINE_END);
					if (value instanceof File) {
						File file = (File) value;
						head.append("Content-Disposition: form-data; name=\"").append(entry.getKey())
								.append("\"; filename=\"").append(file.getName()).append("\"").append(LINE_END);
						head.append("Content-Type: application/octet-stream").append(LINE_END).append(LINE_END);
						out.write(head.toString().getBytes(charset));
						// Closed in finally, so a read or write error does not leave the file
						// open; a missing file throws here and aborts the whole request.
						InputStream in = new FileInputStream(file);
						try {
							byte[] buffer = new byte[4096];
							int read;
							while ((read = in.read(buffer)) != -1) {
								out.write(buffer, 0, read);
							}
						} finally {
							in.close();
						}
					} else {
						head.append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append("\"")
								.append(LINE_END);
						head.append("Content-Type: text/plain; charset=").append(charset).append(LINE_END).append(LINE_END);
						// A null value becomes an empty text part instead of being skipped.
						head.append(value == null ? "" : value.toString());
						out.write(head.toString().getBytes(charset));
					}
					out.write(LINE_END.getBytes(charset));
				}
			}
			// The closing delimiter; with null or empty params the body consists of this line
			// alone.
			out.write(("--" + boundary + "--" + LINE_END).getBytes(charset));
			out.flush();

			PPLog.d("pplus_network", "multipart url:" + conn.getURL());
			PPLog.d("pplus_network", "multipart response code:" + conn.getResponseCode());

			// Checked before reading, because getInputStream throws on error statuses; the status
			// is reported in a PPException instead.
			if (conn.getResponseCode() >= HttpURLConnection.HTTP_BAD_REQUEST) {
				throw new PPException("http bad request! response code: " + conn.getResponseCode());
			}

			// A BasicRequestHandler is built here only to reuse readStreamToString; method and
			// authType just fill its constructor.
			String respString = new BasicRequestHandler(method, authType).readStreamToString(conn.getInputStream());
			PPLog.d("pplus_network", "response body:" + respString);
			return respString;
		} catch (Throwable e) {
			throw sneakyRethrow(e);
		}
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyRethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
