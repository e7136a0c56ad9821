/*
 * The request description that RequestProcessor reads to send one call: T is the caller's result,
 * and R is the raw response that the handler yields and handleResponse converts.
 */
package com.brareno.core.internal.request;

import com.brareno.core.internal.request.dto.ApiAuthType;

public interface UrlRequest<T, R> {
    public ApiAuthType getAuthType();

    public HttpMethod getMethod();

    public RequestScheme getScheme();

    public String getRawUrl();

    public boolean isStaticRequest();

    public boolean isExternalRequest();

    public PPHandler<R> getRequestHandler();

    public T handleResponse(R response);
}
