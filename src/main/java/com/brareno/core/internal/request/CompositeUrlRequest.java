/*
 * Bundles several CompositeReqItem sub-requests into one token-authenticated HTTPS POST to
 * /composite, then splits the reply back out by request id. makeCompositeReqParam must run on the
 * outgoing parameter map first: it stamps each item with local_cd and device_cd, resolves its path
 * and serializes the list as req. handleResponse then parses each part with the reply type its
 * item was built with. Depending on shouldAllRequestSuccess, a part's error either fails the whole
 * call or is recorded for that id.
 */
package com.brareno.core.internal.request;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.internal.request.dto.ApiAuthType;
import com.brareno.core.internal.request.dto.CompositeRespItem;
import com.brareno.core.internal.request.dto.JsonResult;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.ErrorCode;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class CompositeUrlRequest implements UrlRequest<Map<String, CompositeRespItem>, String> {
	private static final String url = "/composite";

	/**
	 * Shared by all instances: getAndIncrement gives each request a distinct id, starting at 0,
	 * that tags its log lines.
	 */
	private static final AtomicInteger REQ_COUNT = new AtomicInteger();

	private List<CompositeReqItem> reqList;
	private HttpMethod reqMethod;
	/**
	 * True makes a part with a non-OK result code fail the whole call; false records that part as
	 * a failed CompositeRespItem and goes on.
	 */
	private boolean shouldAllRequestSuccess = true;

	private int reqId;

	public CompositeUrlRequest(HttpMethod method) {
		this(new ArrayList<CompositeReqItem>(), method);
	}

	/**
	 * Keeps the given list itself, so addReqItem adds to the caller's list.
	 */
	public CompositeUrlRequest(List<CompositeReqItem> reqItems, HttpMethod method) {
		this.reqList = reqItems;
		this.reqMethod = method;
		this.reqId = REQ_COUNT.getAndIncrement();
	}

	private Map<String, Object> getErrorParamMap(JsonObject jsonObject) {
		Map<String, Object> errorParams = Util.newMap();

		// A JSON null error_params yields an empty map; otherwise each value is read with
		// getAsString.
		if (!jsonObject.get("error_params").isJsonNull()) {
			for (Map.Entry<String, JsonElement> entry : jsonObject.get("error_params").getAsJsonObject().entrySet()) {
				errorParams.put(entry.getKey(), entry.getValue().getAsString());
			}
		}
		return errorParams;
	}

	public void addReqItem(CompositeReqItem request) {
		this.reqList.add(request);
	}

	@Override
	public ApiAuthType getAuthType() {
		return ApiAuthType.TOKEN_AUTH;
	}

	@Override
	public HttpMethod getMethod() {
		return HttpMethod.POST;
	}

	public int getReqId() {
		return reqId;
	}

	public List<CompositeReqItem> getReqList() {
		return reqList;
	}

	@Override
	public String getRawUrl() {
		return url;
	}

	@Override
	public PPHandler<String> getRequestHandler() {
		return new BasicRequestHandler(getMethod().name(), getAuthType());
	}

	@Override
	public RequestScheme getScheme() {
		return RequestScheme.HTTPS;
	}

	public boolean isShouldAllRequestSuccess() {
		return shouldAllRequestSuccess;
	}

	@Override
	public boolean isExternalRequest() {
		return false;
	}

	@Override
	public boolean isStaticRequest() {
		return false;
	}

	public void makeCompositeReqParam(Map<String, Object> params) {
		// local_cd comes from the outer parameters and is copied to every item, or null if it is
		// absent; device_cd is always ANDROID.
		String local_cd = (String) params.get(BasicRequestHandler.PARAM_LOCAL_CD);

		for (CompositeReqItem request : reqList) {
			request.getParams().put(BasicRequestHandler.PARAM_LOCAL_CD, local_cd);
			request.getParams().put(BasicRequestHandler.PARAM_DEVICE_CD, BasicRequestHandler.PARAM_DEVICE_CD_VAL);
			request.generateReqPath();
		}

		// common argument 를 추가한다.
		params.put("req_method", reqMethod.name());
		// req_method carries the method given at construction for the sub-requests, while the
		// composite call itself is always POST. req is serialized after the loop above has
		// resolved the paths, so the resolved paths are sent.
		params.put("req", Util.getGson().toJson(reqList));
	}

	public void setReqList(List<CompositeReqItem> reqList) {
		this.reqList = reqList;
	}

	public void setShouldAllRequestSuccess(boolean shouldAllRequestSuccess) {
		this.shouldAllRequestSuccess = shouldAllRequestSuccess;
	}

	@Override
	public String toString() {
		return "CompositeUrlRequest [reqList=" + reqList + ", reqMethod=" + reqMethod + ", shouldAllRequestSuccess="
				+ shouldAllRequestSuccess + ", reqId=" + reqId + "]";
	}

	@SuppressWarnings("unchecked")
	@Override
	public Map<String, CompositeRespItem> handleResponse(String resultBody) {

		PPLog.d("pplus_network", "[" + reqId + "]respBody Str:" + resultBody);

		// The body must be a JSON object. Its keys are request ids, plus error_params when the
		// whole call failed.
		JsonParser parser = new JsonParser();
		// JsonObject instance
		JsonObject topLevelRespObject = parser.parse(resultBody).getAsJsonObject();
		Gson gson = Util.getGson();
		if (topLevelRespObject.has("error_params")) {
			// this is json result object: its error is thrown as the API failure
			Type resultType = new TypeToken<JsonResult<Object>>() {
			}.getType();
			RequestHelper.processError(gson.fromJson(resultBody, resultType));
		}
		// respType map 생성
		Map<String, Type> respTypeMap = Util.newMap();
		// Maps each req_id to its item's reply type, so each part is parsed with its own type.
		for (CompositeReqItem reqItem : reqList) {
			respTypeMap.put(reqItem.getRequestId(), reqItem.getRespType());
		}

		Map<String, CompositeRespItem> responseMap = Util.newMap();
		// create result entry
		for (Map.Entry<String, JsonElement> enumItem : topLevelRespObject.entrySet()) {
			// 요청 id 를 기준으로 하나씩 시도한다.
			String eventName = enumItem.getKey();
			try {
				Type respType = respTypeMap.get(eventName);

				JsonObject partRoot = enumItem.getValue().getAsJsonObject();
				String resultCode = partRoot.get("result_code").getAsString();
				if (resultCode.equals(ErrorCode.API_OK.code)) {
					// no error. deserialization
					JsonResult<Object> respPartItem = gson.fromJson(enumItem.getValue(),
							respType);
					responseMap.put(eventName, CompositeRespItem.create(respPartItem, true));
					continue;
				} else {
					// error case for each requests
					CompositeRespItem failItem = CompositeRespItem.create(null, false);

					if (!shouldAllRequestSuccess) {
						responseMap.put(eventName, failItem);
						continue;
					}

					// Rebuilds a JsonResult from the part's error fields, so processError gets the
					// same shape as a single request's failure.
					String errorHost = partRoot.get("error_host").getAsString();
					String errorTimeStamp = partRoot.get("error_timestamp").getAsString();
					String errorMessage = partRoot.get("error_message").getAsString();
					String errorDetail = partRoot.get("error_message_detail").getAsString();
					String resultMsg = partRoot.get("result_msg").getAsString();
					JsonResult<?> jsonResult = new JsonResult<Object>(resultCode, resultMsg, getErrorParamMap(partRoot),
							errorHost, errorTimeStamp, errorMessage, errorDetail);

					// The API failure from processError fails the whole call. Only if processError
					// returns does throw null leave the loop with a NullPointerException.
					RequestHelper.processError(jsonResult);
				}

			} catch (ApiFailException e) {
				// Passes the API failure through, so the broad catch below cannot turn it into a
				// failed item.
				throw e;
			} catch (Exception e) {
				// Other errors affect only their own id, even in strict mode. For example, a part
				// missing result_code, or an error part missing error_host, makes get return null,
				// the read throws, and that id gets a failed item.
				PPLog.e("pplus_network", "[" + eventName + "]exception in composite req ", e);
				responseMap.put(eventName, new CompositeRespItem(null, false));
				continue;
			}
			throw null;
		}
		PPLog.i("pplus_network", "[" + reqId + "]composite json request success");

		return responseMap;
	}
}
