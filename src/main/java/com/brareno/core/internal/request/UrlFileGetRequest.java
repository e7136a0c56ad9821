/*
 * Downloads the file at an absolute URL and returns it as a UrlFile paired with that URL. It uses
 * no auth and counts as external, so execV2 adds no device, locale or auth data. It parses the URL
 * directly instead of using generateApiUri.
 */
package com.brareno.core.internal.request;

import com.brareno.core.internal.request.dto.ApiAuthType;
import com.brareno.core.internal.request.dto.UrlFile;

import java.io.File;

public class UrlFileGetRequest implements UrlRequest<UrlFile,File>{

    private String url = "";

    public UrlFileGetRequest(String url){
        this.url = url;
    }
    @Override
    public ApiAuthType getAuthType() {
        return ApiAuthType.NO_AUTH;
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.GET;
    }

    @Override
    public RequestScheme getScheme() {
        return RequestScheme.HTTP;
    }

    @Override
    public String getRawUrl() {
        return url;
    }

    /**
     * Each call returns a new handler.
     */
    @Override
    public PPHandler<File> getRequestHandler() {
        return new FileGetRequestHandler();
    }

    @Override
    public UrlFile handleResponse(File response) {
        return new UrlFile(response, url);
    }

    @Override
    public boolean isExternalRequest() {
        return true;
    }

    @Override
    public boolean isStaticRequest() {
        return false;
    }


}
