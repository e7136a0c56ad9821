/*
 * Describes a POST over HTTPS to a fixed profile-update path using token auth, with the reply
 * typed as JsonResult of a string map. It swaps the parent's handler for a MultiPartRequestHandler
 * that uses UTF-8 and the same method and auth type.
 */
package com.brareno.core.internal.request;

import com.google.gson.reflect.TypeToken;
import com.brareno.core.internal.request.dto.ApiAuthType;
import com.brareno.core.internal.request.dto.JsonResult;

import java.io.File;
import java.util.HashMap;

public class ImageUploadRequest extends
        BasicJsonUrlRequest<HashMap<String, String>> {
    File tempFile = null;

    public ImageUploadRequest() {
        super(
                RequestScheme.HTTPS,
                HttpMethod.POST,
                "/accounts/profile/2/update",
                new TypeToken<JsonResult<HashMap<String, String>>>() {
                }.getType(), ApiAuthType.TOKEN_AUTH);

    }

    @Override
    public PPHandler<String> getRequestHandler() {
        return new MultiPartRequestHandler("UTF-8",
                getMethod().name(), getAuthType());
    }

}
