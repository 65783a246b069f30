/*
 * Verifies a bearer token and returns the resulting Session. It sends a GET with JSON Accept and
 * Authorization headers, and the template's Gson parses the JSON body into Session.
 */
package com.velmetia.platform.marketplace.client.requests;

import com.velmetia.platform.marketplace.client.model.js.Session;

import de.yatta.eclipse.launcher.communication.utils.HttpRequestContext;
import de.yatta.eclipse.launcher.communication.utils.RequestTemplate;
import de.yatta.eclipse.launcher.utils.IOUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.net.URI;

import org.apache.http.client.fluent.Request;
import org.apache.http.entity.ContentType;

public class GetSessionRequest extends RequestTemplate<Session> {

	private String token;

	public GetSessionRequest(HttpRequestContext requestContext, String baseUrl, String token) {
		// Unlike the other requests, the caller's baseUrl is prefixed to the path, e.g. baseUrl b
		// gives b/chckout/account/verify.
		super(requestContext, baseUrl+"/chckout/account/verify");
		this.token = token;
	}

	@Override
	protected Request createRequest(URI uri) {
		Request request = Request.Get(uri);
		request.setHeader("Accept", ContentType.APPLICATION_JSON.toString());
		
		// String concatenation turns a null token into the text "Bearer null" rather than failing.
		request.setHeader("Authorization", "Bearer "+ token);
		
		return request;
	}

	protected void addTokenAuthHeader(Request request, String token) {
	}

	@Override
	protected Session handleEntity(BufferedReader reader) throws IOException {
		String jsonString = IOUtils.get().readStringFromStream(reader);
		return getGson().fromJson(jsonString, Session.class);
	}

}
