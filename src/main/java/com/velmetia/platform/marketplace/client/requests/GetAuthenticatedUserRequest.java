/*
 * Fetches the currently authenticated user from secure/user/authenticated/form with a plain GET.
 * It returns the response text as one string, unparsed, so callers must interpret its format
 * themselves.
 */
package com.velmetia.platform.marketplace.client.requests;

import de.yatta.eclipse.launcher.communication.utils.HttpRequestContext;
import de.yatta.eclipse.launcher.communication.utils.RequestTemplate;
import de.yatta.eclipse.launcher.utils.IOUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.net.URI;

import org.apache.http.client.fluent.Request;

public class GetAuthenticatedUserRequest extends RequestTemplate<String> {

	public GetAuthenticatedUserRequest(HttpRequestContext requestContext) {
		super(requestContext, "secure/user/authenticated/form");
	}

	@Override
	protected Request createRequest(URI uri) {
		return Request.Get(uri);
	}

	@Override
	protected String handleEntity(BufferedReader reader) throws IOException {
		return IOUtils.get().readStringFromStream(reader);
	}

}
