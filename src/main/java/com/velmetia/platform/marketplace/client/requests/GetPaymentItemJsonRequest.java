/*
 * Deprecated GET for one item's payment data that returns the raw response text without parsing
 * it. Which item is fetched is set only by the marketplace and foreignId given to the constructor.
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
public class GetPaymentItemJsonRequest extends RequestTemplate<String> {

	public GetPaymentItemJsonRequest(HttpRequestContext requestContext, String marketplace, String foreignId) {
		// Example: marketplace m and foreignId 7 give discovery/m/item/7; both values go into the
		// path as given.
		super(requestContext, "discovery/"+ marketplace+"/item/"+foreignId);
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
