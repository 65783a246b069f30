/*
 * Asks the server, with an empty form-encoded POST to "secure/user/authenticated/resetPassword",
 * to create a password reset link, and returns that link from the reply.
 */
package com.velmetia.platform.marketplace.client.requests;

import de.yatta.eclipse.launcher.communication.utils.HttpRequestContext;
import de.yatta.eclipse.launcher.communication.utils.RequestTemplate;
import de.yatta.eclipse.launcher.utils.HttpUtils;
import de.yatta.eclipse.launcher.utils.IOUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.net.URI;
import java.util.Map;

import org.apache.http.client.fluent.Request;
import org.apache.http.entity.ContentType;

public class CreateResetPasswordLinkRequest extends RequestTemplate<String> {

    public CreateResetPasswordLinkRequest(HttpRequestContext requestContext) {
        super(requestContext, "secure/user/authenticated/resetPassword");
    }

    @Override
    protected Request createRequest(URI uri) {
        // No body is attached; only the Content-Type header is set.
        Request request = Request.Post(uri);
        request.setHeader("Content-Type", ContentType.APPLICATION_FORM_URLENCODED.toString());
        return request;
    }

    @Override
    protected String handleEntity(BufferedReader reader) throws IOException {
        String formData = IOUtils.get().readStringFromStream(reader);
        // The reply is itself form-encoded; the result is the value under "newPasswordLink", or
        // null when the reply has no such key.
        Map<String, String> paramMap = HttpUtils.fromFormUrlEncoded(formData);
        return paramMap.get("newPasswordLink");
    }

}
