/*
 * Asks, with a plain GET to "secure/user/authenticated/hasCredentials", whether the signed-in user
 * has credentials, and turns the form-encoded reply into a Boolean.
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

public class HasAuthenticatedUserCredentialsRequest extends RequestTemplate<Boolean> {

    public HasAuthenticatedUserCredentialsRequest(HttpRequestContext context) {
        super(context, "secure/user/authenticated/hasCredentials");
    }

    @Override
    protected Request createRequest(URI uri) {
        return Request.Get(uri);
    }

    @Override
    protected Boolean handleEntity(BufferedReader reader) throws IOException {
        String formData = IOUtils.get().readStringFromStream(reader);
        Map<String, String> paramMap = HttpUtils.fromFormUrlEncoded(formData);
        // The match on "true" ignores case, so "TRUE" gives true, while a missing key, "yes" or
        // "1" all give false; the result is never null.
        return Boolean.valueOf("true".equalsIgnoreCase(paramMap.get("hasCredentials")));
    }
}
