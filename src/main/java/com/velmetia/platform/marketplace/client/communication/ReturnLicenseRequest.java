/*
 * Builds a form-encoded POST to the license return path for one feature and version, and turns the
 * reply into a Boolean. The body carries the apiKey, the user uuid and the checkoutId, in that
 * order. Set every field through the chained setters before the request is built, because
 * createRequestUri and createRequest read them directly. The public getters expose the same
 * values.
 */
package com.velmetia.platform.marketplace.client.communication;

import de.yatta.eclipse.launcher.communication.utils.HttpRequestContext;
import de.yatta.eclipse.launcher.communication.utils.RequestTemplate;
import de.yatta.eclipse.launcher.utils.HttpUtils;
import de.yatta.eclipse.launcher.utils.IOUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.client.fluent.Request;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;

public class ReturnLicenseRequest extends RequestTemplate<Boolean> {

	private String solutionFeatureId;
	private String version;
	private String userUuid;
	private long checkoutId;
	private String apiKey;

	public ReturnLicenseRequest(HttpRequestContext requestContext) throws URISyntaxException {
		// The feature id and version passed by createRequestUri fill the {0} and {1} slots of this
		// path.
		super(requestContext, "secure/feature/{0}/version/{1}/licenses/return");
	}

	@Override
	protected String createRequestUri() {
		return resolveUri(getSolutionFeatureId(), getVersion());
	}

	@Override
	protected Request createRequest(URI uri) {
		Request request = Request.Post(uri);

		// Insertion order is kept, so the encoded body starts with apiKey and ends with
		// checkoutId.
		Map<String, String> parameters = new LinkedHashMap<>();
		parameters.put("apiKey", getApiKey());
		parameters.put("uuid", getUserUuid());
		// The long is sent as decimal text; an unset id gives "0", and an id of 42 gives "42".
		parameters.put("checkoutId", String.valueOf(getCheckoutId()));

		String data = HttpUtils.toFormUrlEncoded(parameters);
		StringEntity entity = new StringEntity(data, StandardCharsets.UTF_8);
		entity.setContentType(ContentType.APPLICATION_FORM_URLENCODED.toString());

		request.body(entity);
		request.addHeader(HTTP.CONTENT_TYPE, ContentType.APPLICATION_FORM_URLENCODED.toString());

		return request;
	}

	@Override
	protected Boolean handleEntity(BufferedReader reader) throws IOException {
		String content = IOUtils.get().readStringFromStream(reader);
		// Boolean.valueOf is true only for the text "true" in any letter case. For example, "TRUE"
		// gives true, but "yes", an empty body or null give false, so no error surfaces from a
		// reply that is not a boolean.
		return Boolean.valueOf(content);
	}

	public String getSolutionFeatureId() {
		return solutionFeatureId;
	}

	public ReturnLicenseRequest setSolutionFeatureId(String solutionFeatureId) {
		this.solutionFeatureId = solutionFeatureId;
		return this;
	}

	public String getVersion() {
		return version;
	}

	public ReturnLicenseRequest setVersion(String version) {
		this.version = version;
		return this;
	}

	public String getUserUuid() {
		return userUuid;
	}

	public ReturnLicenseRequest setUserUuid(String userUuid) {
		this.userUuid = userUuid;
		return this;
	}

	public long getCheckoutId() {
		return checkoutId;
	}

	public ReturnLicenseRequest setCheckoutId(long checkoutId) {
		this.checkoutId = checkoutId;
		return this;
	}

	public String getApiKey() {
		return apiKey;
	}

	public ReturnLicenseRequest setApiKey(String apiKey) {
		this.apiKey = apiKey;
		return this;
	}
}
