/*
 * Asks whether the user with the given email has accepted the most recent terms. It sends a GET
 * whose path embeds the email as given and turns the form-encoded reply into a Boolean.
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

public class HasUserAcceptedRecentYattaTermsRequest extends RequestTemplate<Boolean> {

	public HasUserAcceptedRecentYattaTermsRequest(HttpRequestContext requestContext, String email) {
		super(requestContext, "secure/user/bymail/"+email+"/acceptedRecentYattaTerms");
	}

	@Override
	protected Request createRequest(URI uri) {
		return Request.Get(uri);
	}

	@Override
	protected Boolean handleEntity(BufferedReader reader) throws IOException {
		String parameterString = IOUtils.get().readStringFromStream(reader);
		Map<String, String> parameters = HttpUtils.fromFormUrlEncoded(parameterString);
		String hasUserAcceptetRecentYattaTerms = parameters.get("hasUserAcceptetRecentYattaTerms");
		// True only for the text true in any letter case. A missing key gives null, which
		// equalsIgnoreCase treats as false, so no answer counts as not accepted.
		return "true".equalsIgnoreCase(hasUserAcceptetRecentYattaTerms);
	}

}
