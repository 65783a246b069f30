/*
 * Sends a password to the testbuilder/ymp path as a form-encoded POST and returns no result.
 * createRequest builds the request for the URI it is given, and handleEntity consumes the response
 * body.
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

public class CreateTestDataRequest extends RequestTemplate<Void> {

	private String password;

	public CreateTestDataRequest(HttpRequestContext requestContext, String password) {
		super(requestContext, "testbuilder/ymp");
		this.password = password;
	}

	@Override
	protected Request createRequest(URI uri) {
		Request request = Request.Post(uri);
		
		request.setHeader("Content-Type", ContentType.APPLICATION_FORM_URLENCODED.toString());
		
		// The password is URL-encoded so characters such as & or = cannot split the form field.
		String parameters = "pwd="+HttpUtils.urlEncode(password);
		
		StringEntity entity = new StringEntity(parameters, StandardCharsets.UTF_8);
		entity.setContentType(ContentType.APPLICATION_FORM_URLENCODED.toString());
		request.body(entity);

		return request;
	}

	@Override
	protected Void handleEntity(BufferedReader reader) throws IOException {
		// The body is read and discarded; the Void result is always null.
		IOUtils.get().readStringFromStream(reader);
		return null;
	}

}
