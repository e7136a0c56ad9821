/*
 * Runtime exception carrying a failed API result: its code, message, error parameters and raw
 * response body, plus separate error host, message, timestamp and detail fields. The JsonResult
 * constructor copies all of these, or falls back to ErrorCode.API_ERR_UNKNOWN when given null. The
 * other two constructors fill only code, message, params and body, and leave the error* fields
 * null. getMessage builds its text from code, message and params only.
 */
package com.brareno.core.exception;

import com.brareno.core.internal.request.dto.JsonResult;
import com.brareno.core.model.ErrorCode;

import java.util.HashMap;
import java.util.Map;

public class ApiFailException extends RuntimeException {
	
	private static final long serialVersionUID = 816931930055703771L;
	
	public String API_ERR_UNKNOWN_CODE = "999";
	public String API_ERR_UNKNOWN_MSG = "API_ERR_UNKNOWN";
	
	
	public String resultCode;
	public String resultMsg;
	public final Map<String, Object> errorParams;
	public String respBody;
	
	//pplus resp에 따로 담겨져있는 error key , message, timeStamp등..
	public String errorHost;
	public String errorMessage;
	public String errorTimestamp;
	public String errorMessageDetail;

	public ApiFailException(JsonResult<?> result) {
		super();
		if (result != null) {
			this.resultCode = result.getResultCode();
			this.resultMsg = result.getResultMsg();
			this.errorParams = result.getErrorParams();
			this.errorHost = result.getErrorHost();
			this.errorTimestamp = result.getErrorTimestamp();
			this.errorMessage = result.getErrorMessage();
			this.errorMessageDetail = result.getErrorMessageDetail();
			this.respBody = result.getRespBody();
		} else {
			ErrorCode errorCode = ErrorCode.API_ERR_UNKNOWN;
			this.resultCode = errorCode.code;
			this.resultMsg = errorCode.name();
			this.errorParams = new HashMap<String, Object>();
		}
	}
	
	public ApiFailException(ErrorCode errorCode) {
		super();
		this.resultCode = errorCode.code;
		this.resultMsg = errorCode.name();
		// getErrorParams returns null for exceptions built here; getMessage prints it as the text
		// null.
		this.errorParams = null;
		this.respBody = null;
	}
	
	public ApiFailException(String resultCode, String resultMsg, Map<String, Object> errorParams, String respBody) {
		this.resultCode = resultCode;
		this.resultMsg = resultMsg;
		this.errorParams = errorParams;
		this.respBody = respBody;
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
	
	@Override
	public String getMessage() {
		return String.format("PP Api Failed.Code:%s\tMsg:%s\tErrorParams:%s", resultCode, resultMsg, errorParams == null ? "null" : errorParams.toString());
	}
}
