/*
 * Holds one parsed server response: the raw body text, a typed value, a result code and message,
 * and error details (parameters, host, timestamp, message, detail). The error constructor fills
 * only the result and error fields, setRespBody fills the raw body, and everything is read back
 * through getters, with toString printing the raw body.
 */
package com.brareno.core.internal.request.dto;

import java.util.Map;

public class JsonResult<T> {
	/**
	 * Key names that match, one for one, the result and error fields declared below.
	 */
	public static final String RESP_KEY_RESULT_CODE = "result_code";
	public static final String RESP_KEY_RESULT_MSG = "result_msg";
	public static final String RESP_KEY_ERROR_PARAMS = "error_params";
	public static final String RESP_KEY_ERROR_HOST = "error_host";
	public static final String RESP_KEY_ERROR_TIMESTAMP = "error_timestamp";
	public static final String RESP_KEY_ERROR_MESSAGE = "error_message";
	public static final String RESP_KEY_ERROR_MESSAGE_DETAIL = "error_message_detail";

	/**
	 * Raw response text, the one field with a setter here and the one toString prints.
	 */
	private String respBody;
	private T value;
	private String resultCode;
	private String resultMsg;
	private Map<String, Object> errorParams;
	private String errorHost;
	private String errorTimestamp;
	private String errorMessage;
	private String errorMessageDetail;

	public JsonResult() {
		super();
	}
	
	/**
	 * Leaves respBody and value null; only the result and error fields are set.
	 */
	public JsonResult(String resultCode, String resultMsg, Map<String, Object> errorParams, String errorHost, String errorTimestamp,
			String errorMessage, String errorMessageDetail) {
		super();
		this.resultCode = resultCode;
		this.resultMsg = resultMsg;
		this.errorParams = errorParams;
		this.errorHost = errorHost;
		this.errorTimestamp = errorTimestamp;
		this.errorMessage = errorMessage;
		this.errorMessageDetail = errorMessageDetail;
	}

	public String getErrorHost() {
		return errorHost;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public String getErrorMessageDetail() {
		return errorMessageDetail;
	}

	public Map<String, Object> getErrorParams() {
		return errorParams;
	}

	public String getErrorTimestamp() {
		return errorTimestamp;
	}

	public String getRespBody() {
		return respBody;
	}

	public String getResultCode() {
		return resultCode;
	}

	public String getResultMsg() {
		return resultMsg;
	}

	public T getValue() {
		return value;
	}

	public void setRespBody(String respBody) {
		this.respBody = respBody;
	}

	@Override
	public String toString() {
		// For a body of {} this yields "JsonResult : {}", and before setRespBody is called it
		// yields "JsonResult : null".
		return "JsonResult : " + getRespBody();
	}

}
