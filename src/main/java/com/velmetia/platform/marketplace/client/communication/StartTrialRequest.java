/*
 * Builds a form-encoded POST to the trial-start path for one feature and version, whose body holds
 * a single field, secret. The reply body comes back as a raw string. The feature id and version
 * set through the chained setters form the path, and the secret forms the body, so all three must
 * be set before the request is built. This constructor declares no URISyntaxException.
 */
package com.velmetia.platform.marketplace.client.communication;

import de.yatta.eclipse.launcher.communication.utils.HttpRequestContext;
import de.yatta.eclipse.launcher.communication.utils.RequestTemplate;
import de.yatta.eclipse.launcher.utils.HttpUtils;
import de.yatta.eclipse.launcher.utils.IOUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.client.fluent.Request;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;

public class StartTrialRequest extends RequestTemplate<String> {

	private String solutionFeatureId;
	private String version;
	private String secret;

	public StartTrialRequest(HttpRequestContext requestContext) {
		// createRequestUri fills the {0} and {1} slots of this path with the feature id and
		// version.
		super(requestContext, "secure/feature/{0}/version/{1}/licenses/starttrial");
	}

	@Override
	protected String createRequestUri() {
		return resolveUri(getSolutionFeatureId(), getVersion());
	}

	@Override
	protected Request createRequest(URI uri) {
		Request request = Request.Post(uri);

		Map<String, String> parameters = new LinkedHashMap<>();
		// This is the only form field, so an unset secret sends a body holding just the null value
		// as the encoder renders it.
		parameters.put("secret", getSecret());

		String data = HttpUtils.toFormUrlEncoded(parameters);
		StringEntity entity = new StringEntity(data, StandardCharsets.UTF_8);
		entity.setContentType(ContentType.APPLICATION_FORM_URLENCODED.toString());

		request.body(entity);
		request.addHeader(HTTP.CONTENT_TYPE, ContentType.APPLICATION_FORM_URLENCODED.toString());

		return request;
	}

	@Override
	protected String handleEntity(BufferedReader reader) throws IOException {
		// The body is returned as read, with no parsing or validation.
		String checkoutId = IOUtils.get().readStringFromStream(reader);
		return checkoutId;
	}

	public String getSolutionFeatureId() {
		return solutionFeatureId;
	}

	public StartTrialRequest setSolutionFeatureId(String solutionFeatureId) {
		this.solutionFeatureId = solutionFeatureId;
		return this;
	}

	public String getVersion() {
		return version;
	}

	public StartTrialRequest setVersion(String version) {
		this.version = version;
		return this;
	}

	public String getSecret() {
		return secret;
	}

	public StartTrialRequest setSecret(String secret) {
		this.secret = secret;
		return this;
	}
}
