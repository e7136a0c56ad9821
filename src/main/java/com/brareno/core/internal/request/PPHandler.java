/*
 * Sends a request on a prepared connection and turns the reply into a Response.
 */
package com.brareno.core.internal.request;

import java.net.HttpURLConnection;
import java.util.Map;

/**
 * 네트워크 호출 시 핸들러
 */
public interface PPHandler<Response> {
    public Response sendAndRecv(HttpURLConnection conn, Map<String, Object> param);
}
