/*
 * Static utilities the request layer uses to build URL strings, fill path placeholders and turn
 * failed JsonResult responses into exceptions. The private constructor keeps the class from being
 * instantiated.
 */
package com.brareno.core.internal.request;

import com.brareno.core.exception.ApiFailException;
import com.brareno.core.exception.TokenExpiredException;
import com.brareno.core.internal.request.dto.JsonResult;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.model.ErrorCode;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RequestHelper {
    private RequestHelper() {
    }

    /**
     * Joins entries as key=value pairs separated by &, in the map's iteration order. Values are
     * URL-encoded as UTF-8 and null values become an empty string, while keys are not encoded.
     * Example: {a=1, b=x y} gives a=1&b=x+y.
     */
    public static String appendUrlParam(Map<String, Object> params) {
        StringBuilder sb = new StringBuilder();

        for (Map.Entry<String, Object> param : params.entrySet()) {
            sb.append(param.getKey()).append("=")
                    .append(param.getValue() == null ? "" : encodeUrlUtf8(param.getValue().toString()))
                    .append("&");
        }

        // Drops the trailing & left by the last entry.
        sb.deleteCharAt(sb.length() - 1);

        return sb.toString();

    }

    public static String encodeUrlUtf8(String string) {
        String codedString;
        try {
            codedString = URLEncoder.encode(string, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            PPLog.e("UnsupportedEncodingException URLEncode value:" + string);
            codedString = string;
        }

        return codedString;
    }

    /**
     * Never returns normally: the access-token error code maps to TokenExpiredException and every
     * other code to ApiFailException.
     */
    public static void processError(JsonResult result) {

        if (result.getResultCode().equals(ErrorCode.API_ERR_AUTH_ACCESS_TOKEN.code)) {
            throw new TokenExpiredException(result);
        }

        throw new ApiFailException(result);
    }

    public static String setPathVariables(String path, Map<String, ?> queries, boolean removeQueries) {
        StringBuffer sb = new StringBuffer(path);
        Matcher m = PATH_VAR_PATTERN.matcher(sb.toString());
        // Each pass replaces only the first {name} match, rebuilds the string and rescans it from
        // the start. For example, /pushgroup/{app_id}/{member_id} with app_id=7 and member_id=9
        // becomes /pushgroup/7/9 after two passes.
        while (m.find()) {
            sb = new StringBuffer();
            String paramName = m.group(1);
            PPLog.e("paramName:" + paramName);
            // quoteReplacement keeps any $ and \ in a value literal instead of treating them as
            // group references.
            m.appendReplacement(sb, Matcher.quoteReplacement(queries.get(paramName).toString()));
            m.appendTail(sb);
            m.reset(sb.toString());

            if (removeQueries) {
                queries.remove(paramName);
            }
        }
        return sb.toString();
    }

    private static final Pattern PATH_VAR_PATTERN = Pattern.compile("\\{(.+?)\\}");

}
