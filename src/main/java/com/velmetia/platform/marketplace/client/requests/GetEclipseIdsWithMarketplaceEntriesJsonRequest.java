/*
 * Deprecated GET to discovery/eclipseids/ that returns the raw response text without parsing it,
 * leaving the caller to read it as JSON. It takes no parameters, so every instance sends the same
 * request; the trailing slash is part of the path handed to the template.
 */
package com.velmetia.platform.marketplace.client.requests;

import de.yatta.eclipse.launcher.communication.utils.HttpRequestContext;
import de.yatta.eclipse.launcher.communication.utils.RequestTemplate;
import de.yatta.eclipse.launcher.utils.IOUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.net.URI;

import org.apache.http.client.fluent.Request;

@Deprecated
public class GetEclipseIdsWithMarketplaceEntriesJsonRequest extends RequestTemplate<String> {

	public GetEclipseIdsWithMarketplaceEntriesJsonRequest(HttpRequestContext requestContext) {
		super(requestContext, "discovery/eclipseids/");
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
