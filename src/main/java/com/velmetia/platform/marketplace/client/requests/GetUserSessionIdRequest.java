/*
 * Requests a session id for an email address by posting the email as a form field to
 * secure/session/sessionId, asking for XML. It returns the body unparsed. The email field is
 * package-visible and is read only when createRequest builds the body, so changing it before then
 * changes what is sent.
 */
package com.velmetia.platform.marketplace.client.requests;

import de.yatta.eclipse.launcher.communication.utils.HttpRequestContext;
import de.yatta.eclipse.launcher.communication.utils.RequestTemplate;
import de.yatta.eclipse.launcher.utils.HttpUtils;
import de.yatta.eclipse.launcher.utils.IOUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;

import org.apache.http.client.fluent.Request;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;

public class GetUserSessionIdRequest extends RequestTemplate<String> {

	String email;

	public GetUserSessionIdRequest(HttpRequestContext requestContext, String email) {
		super(requestContext, "secure/session/sessionId");
		this.email = email;
	}

	@Override
	protected Request createRequest(URI uri) {
		Request request = Request.Post(uri);

		request.setHeader("Content-Type", ContentType.APPLICATION_FORM_URLENCODED.toString());

		// XML is requested but not parsed here; callers receive the raw XML text.
		request.setHeader("Accept", ContentType.APPLICATION_XML.toString());

		String parameters = "email="+HttpUtils.urlEncode(email);

		StringEntity entity = new StringEntity(parameters, StandardCharsets.UTF_8);
		entity.setContentType(ContentType.APPLICATION_FORM_URLENCODED.toString());
		request.body(entity);

		return request;
	}

	@Override
	protected String handleEntity(BufferedReader reader) throws IOException {
		return IOUtils.get().readStringFromStream(reader);
	}

}
