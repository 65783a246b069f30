/*
 * Looks up an account's avatar link by email with a GET and returns the url value from a
 * form-encoded response. The email and size flag are fixed into the path when the request object
 * is built.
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

public class GetAvatarUrlRequest extends RequestTemplate<String> {

	public GetAvatarUrlRequest(HttpRequestContext requestContext, String email, boolean isSmall) {
		// Example: email u with isSmall true gives secure/account/bymail/u/avatar/small; false
		// gives secure/account/bymail/u/avatar/large.
		super(requestContext, "secure/account/bymail/"+email+"/avatar/"+(isSmall ? "small" : "large"));
	}

	@Override
	protected Request createRequest(URI uri) {
		return Request.Get(uri);
	}

	@Override
	protected String handleEntity(BufferedReader reader) throws IOException {
		String parameterString = IOUtils.get().readStringFromStream(reader);
		Map<String, String> parameters = HttpUtils.fromFormUrlEncoded(parameterString);
		// Null when the response has no url key.
		return parameters.get("url");
	}

}
