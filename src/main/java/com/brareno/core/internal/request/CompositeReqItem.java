/*
 * Describes one sub-request of a composite call. Its id and path are serialized as req_id and
 * req_path and its parameters as strings, while the reply type and method are marked @JsonExclude.
 * CompositeUrlRequest adds to the parameter map before generateReqPath resolves the path from it.
 */
package com.brareno.core.internal.request;

import com.google.gson.annotations.SerializedName;
import com.brareno.core.internal.util.JsonExclude;
import com.brareno.core.internal.util.Util;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class CompositeReqItem {
	@SerializedName("req_id")
	private String requestId = null;

	@SerializedName("req_path")
	private String reqPath = null;

	@JsonExclude
	private Type respType = null;

	@JsonExclude
	private HttpMethod method = null;

	private Map<String, String> params = null;

	/**
	 * Takes the path, reply type and method straight from the given BasicJsonUrlRequest, reading
	 * its package-visible fields.
	 */
	public CompositeReqItem(String requestId, BasicJsonUrlRequest requestItem, Map<String, ? super Object> params) {
		this(requestId, requestItem.getRawUrl(), params, requestItem.type, requestItem.method);
	}

	public CompositeReqItem(String requestId, String reqPath, Map<String, ? super Object> params, Type respType,
			HttpMethod reqMethod) {
		this.requestId = requestId;
		// A new map is made even for null params, so getParams never returns null and later puts
		// succeed. Each value is stored through toString, and null values stay null.
		this.params = new HashMap<>();
		if (params != null) {
			for (Map.Entry<String, ? super Object> entry : params.entrySet()) {
				Object obj = entry.getValue();

				this.params.put(entry.getKey(), null == obj ? null : obj.toString());
			}
		}
		this.method = reqMethod;
		this.respType = respType;
		this.reqPath = reqPath;
	}

	private String toStringParams(Map<String, String> params) {
		StringBuilder stringBuilder = new StringBuilder("{");

		for (Map.Entry<String, String> entry : params.entrySet()) {
			stringBuilder.append(entry.getKey());
			stringBuilder.append("=");
			// Values of keys flagged by Util.isSecureAttribute print as ***, so toString never
			// shows them.
			stringBuilder.append(Util.isSecureAttribute(entry.getKey()) ? "***" : entry.getValue());
		}
		stringBuilder.append("}");
		return stringBuilder.toString();
	}

	public void generateReqPath() {
		// req_path 의 내용중 parameter substitution 된것을 처리한다.
		reqPath = Util.applyPathParam(reqPath, params, true);
	}

	public HttpMethod getMethod() {
		return method;
	}

	public Map<String, String> getParams() {
		return params;
	}

	public String getReqPath() {
		return reqPath;
	}

	public String getRequestId() {
		return requestId;
	}

	public Type getRespType() {
		return respType;
	}

	public void setReqPath(String reqPath) {
		this.reqPath = reqPath;
	}

	@Override
	public String toString() {
		return "CompositeReqItem [requestId=" + requestId + ", reqPath=" + reqPath + ", respType=" + respType
				+ ", method=" + method + ", params=" + toStringParams(params) + "]";
	}

}
