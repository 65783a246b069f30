/*
 * Exchanges one token for another by posting the given token as a form field to auth/token. It
 * returns the token value read from the form-encoded reply. The input token is held from
 * construction until createRequest builds the body.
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
import java.util.Map;

import org.apache.http.client.fluent.Request;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;

public class GetTokenRequest extends RequestTemplate<String> {

	private String token;

	public GetTokenRequest(HttpRequestContext requestContext, String token) {
		super(requestContext, "auth/token");
		this.token = token;
	}

	@Override
	protected Request createRequest(URI uri) {
		Request request = Request.Post(uri);
		
		// Asks for a form-encoded reply, which handleEntity parses with fromFormUrlEncoded.
		request.setHeader("Accept", ContentType.APPLICATION_FORM_URLENCODED.toString());
		
		// URL-encoding keeps characters like + or & in the token from corrupting the form body.
		String parameters = "token="+HttpUtils.urlEncode(token);
		
		StringEntity entity = new StringEntity(parameters, StandardCharsets.UTF_8);
		entity.setContentType(ContentType.APPLICATION_FORM_URLENCODED.toString());
		request.body(entity);

		return request;
	}

	@Override
	protected String handleEntity(BufferedReader reader) throws IOException {
		String parameterString = IOUtils.get().readStringFromStream(reader);
		Map<String, String> parameters = HttpUtils.fromFormUrlEncoded(parameterString);
		// Null when the reply has no token key.
		return parameters.get("token");
	}

}
