/*
 * Sends a form-encoded POST that checks out one solution at the "secure/session/checkout" path and
 * returns the reply body as a plain string. createRequest builds the request from the solution id
 * kept by the constructor, and handleEntity reads the reply without parsing it.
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

public class CheckoutRequest extends RequestTemplate<String> {

    private long solutionId;

    public CheckoutRequest(HttpRequestContext requestContext, long solutionId) {
        super(requestContext, "secure/session/checkout");
        this.solutionId = solutionId;
    }

    @Override
	protected Request createRequest(URI uri) {
        Request request = Request.Post(uri);
        request.setHeader("Content-Type", ContentType.APPLICATION_FORM_URLENCODED.toString());
		// XML is asked for, yet handleEntity returns the text as is, so any parsing is left to the
		// caller.
		request.setHeader("Accept", ContentType.APPLICATION_XML.toString());
		StringBuilder sb = new StringBuilder();
		// The body is one pair: a solution id of 42 gives "solution=42".
		sb.append("solution").append('=').append(HttpUtils.urlEncode(String.valueOf(solutionId)));
        StringEntity entity = new StringEntity(sb.toString(), StandardCharsets.UTF_8);
        // Set on the entity as well, since a StringEntity built from a string and charset
        // otherwise carries a text/plain type.
        entity.setContentType(ContentType.APPLICATION_FORM_URLENCODED.toString());
        request.body(entity);
        return request;
    }

    @Override
    protected String handleEntity(BufferedReader reader) throws IOException {
        return IOUtils.get().readStringFromStream(reader);
    }

}
