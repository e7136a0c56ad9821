/*
 * Describes one request to a caller-given URL and turns its JSON reply into a string. The
 * constructor's fields are served back through the UrlRequest getters. getRequestHandler builds a
 * BasicRequestHandler from the method name and auth type. handleResponse parses the reply, passes
 * any result_code other than API_OK's to RequestHelper.processError together with the error
 * fields, and returns the JSON re-serialized.
 */
package com.brareno.core.internal.request;

import com.brareno.core.internal.request.dto.ApiAuthType;
import com.brareno.core.internal.request.dto.JsonResult;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.model.ErrorCode;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:
 *  지정한 url로 보내는 request. 응답 JSON을 문자열로 돌려준다.
 */
public class CustomUrlRequest<T> implements UrlRequest<T, String>{
    final RequestScheme scheme;
    final HttpMethod method;
    final ApiAuthType authType;
    final String url;
    final String extraInfo;
    /**
     * Charset name passed to URLEncoder when a query string is built.
     */
    private static final String utf8 = "utf-8";

    public CustomUrlRequest(RequestScheme scheme, HttpMethod method, String url,
                            String extraInfo, ApiAuthType authType) {
        this.scheme = scheme;
        this.method = method;
        this.url = url;
        this.extraInfo = extraInfo;
        this.authType = authType;
    }

    @Override
    public ApiAuthType getAuthType() {
        return authType;
    }

    @Override
    public HttpMethod getMethod() {
        return method;
    }

    @Override
    public String getRawUrl() {
        return url;
    }

    /**
     * Fixed at false for every instance, whatever URL was given.
     */
    @Override
    public boolean isStaticRequest() {
        return false;
    }

    @Override
    public boolean isExternalRequest() {
        return false;
    }

    @Override
    public RequestScheme getScheme() {
        return scheme;
    }

    /**
     * Builds url?k1=v1&k2=v2 with only the values URL-encoded. Keys go in as they are, and each
     * value's toString is used, so a null value throws. Example: base "/x" with {q: "a b"} gives
     * "/x?q=a+b". A pair whose encoding fails is logged and left out.
     */
    private String appendParam(String url, Map<String, Object> params) {
        final StringBuilder sb = new StringBuilder(url)
                .append("?");
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            try {
                sb.append(entry.getKey() + "=" +
                        URLEncoder.encode(entry.getValue().toString(), utf8)+
                        "&");
            } catch (UnsupportedEncodingException e) {
                PPLog.w("pplus_network", "parameter url encode failed", e);
            }
        }
        // Drops the trailing '&' after the last pair. With an empty map it drops the '?' instead,
        // so the bare url comes back.
        sb.deleteCharAt(sb.length()-1);
        return sb.toString();
    }

    @Override
    public T handleResponse(String response) {
        PPLog.d("pplus_network", "resp body:" + response);
        JSONObject respObj = null;
        try {
            respObj = new JSONObject(response);
            PPLog.d("pplus_network", "handleRespose: " + respObj.optString("result_code"));
            // Any code other than API_OK's is handed to processError. If that call returns
            // normally, the reply is still returned below.
            if (!respObj.optString("result_code").equals(
                    ErrorCode.API_OK.code)) {
                JsonResult result = new JsonResult(
                                        respObj.optString("result_code"),
                                        respObj.optString("result_msg"),
                                        getErrorParams(respObj),
                                        respObj.optString("error_host"),
                                        respObj.optString("error_timestamp"),
                                        respObj.optString("error_message"),
                                        respObj.optString("error_message_detail"));
                RequestHelper.processError(result);
            }
            // Re-serializes the parsed object, so its formatting may differ from the raw body.
            return (T) respObj.toString();
        } catch (JSONException e) {
            // A body that is not a JSON object surfaces as the original JSONException, not
            // wrapped.
            throw sneakyThrow(e);
        }
    }

    /**
     * Copies error_params into a map of strings. An absent or JSON-null key yields an empty map,
     * and a value that is not an object rethrows the JSONException.
     */
    private static Map<String, Object> getErrorParams(JSONObject jsonObj) {
        Map<String, Object> paramList = new HashMap<String, Object>();
        try {
            if (jsonObj.isNull("error_params")) {
                return paramList; 
            }
            JSONObject params = jsonObj.getJSONObject("error_params");
            Iterator keys = params.keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                paramList.put(key, params.optString(key));
            }
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
        return paramList;
    }
    
    @Override
    public PPHandler<String> getRequestHandler() {
        return new BasicRequestHandler(
                getMethod().name(), getAuthType());
    }

    // checked 예외를 감싸지 않고 그대로 던진다.
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable t) throws E {
        // E is inferred as RuntimeException at each call site, so the unchecked cast lets a
        // checked exception escape without being declared. The return type only lets callers write
        // throw sneakyThrow(e); the method never returns.
        throw (E) t;
    }

}
