/*
 * Builds a form-encoded POST to the license checkout path for one feature and version, and hands
 * back the reply body as a plain string. Callers fill in the fields through the chained setters,
 * each returning this. The fields are only read when createRequestUri builds the path and
 * createRequest builds the body, so every value has to be set before then. Fields left unset go
 * out as null, or as 0 for the duration.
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
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;

import org.apache.http.client.fluent.Request;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;

public class QueryLicenseRequest extends RequestTemplate<String> {

	private String solutionFeatureId;
	private String version;
	private String licenseSecret;
	private String userUuid;
	private long checkDurationMinutes;
	private String apiKey;

	public QueryLicenseRequest(HttpRequestContext requestContext) throws URISyntaxException {
		// createRequestUri supplies the feature id and version, in that order, for the {0} and {1}
		// slots of this path.
		super(requestContext, "secure/feature/{0}/version/{1}/licenses/checkout");
	}

	@Override
	protected String createRequestUri() {
		// Both values are read at call time, so setters called later change the path of the next
		// request built.
		return resolveUri(getSolutionFeatureId(), getVersion());
	}

	@Override
	protected Request createRequest(URI uri) {
		Request request = Request.Post(uri);

		// A LinkedHashMap keeps insertion order, so the encoded body lists durationMinutes,
		// apiKey, uuid, secret and localTime in that sequence.
		Map<String, String> parameters = new LinkedHashMap<>();
		// An unset duration is sent as "0"; for example, 30 becomes the text "30".
		parameters.put("durationMinutes", String.valueOf(getCheckDurationMinutes()));
		parameters.put("apiKey", getApiKey());
		parameters.put("uuid", getUserUuid());
		parameters.put("secret", getLicenseSecret());

		// getTimeInMillis counts milliseconds since the epoch, which is the same value whatever
		// time zone the Calendar is given.
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

		parameters.put("localTime", "" + calendar.getTimeInMillis());

		String data = HttpUtils.toFormUrlEncoded(parameters);
		StringEntity entity = new StringEntity(data, StandardCharsets.UTF_8);
		entity.setContentType(ContentType.APPLICATION_FORM_URLENCODED.toString());

		request.body(entity);
		request.addHeader(HTTP.CONTENT_TYPE, ContentType.APPLICATION_FORM_URLENCODED.toString());

		return request;
	}

	@Override
	protected String handleEntity(BufferedReader reader) throws IOException {
		// The whole body is returned unparsed; it is not checked or trimmed here.
		String checkoutId = IOUtils.get().readStringFromStream(reader);
		return checkoutId;
	}

	private String getSolutionFeatureId() {
		return solutionFeatureId;
	}

	public QueryLicenseRequest setSolutionFeatureId(String solutionFeatureId) {
		this.solutionFeatureId = solutionFeatureId;
		return this;
	}

	private String getVersion() {
		return version;
	}

	public QueryLicenseRequest setVersion(String version) {
		this.version = version;
		return this;
	}

	private String getUserUuid() {
		return userUuid;
	}

	public QueryLicenseRequest setUserUuid(String userUuid) {
		this.userUuid = userUuid;
		return this;
	}

	private String getLicenseSecret() {
		return licenseSecret;
	}

	public QueryLicenseRequest setLicenseSecret(String licenseSecret) {
		this.licenseSecret = licenseSecret;
		return this;
	}

	private long getCheckDurationMinutes() {
		return checkDurationMinutes;
	}

	public QueryLicenseRequest setCheckDurationMinutes(long checkDurationMinutes) {
		this.checkDurationMinutes = checkDurationMinutes;
		return this;
	}

	private String getApiKey() {
		return apiKey;
	}

	public QueryLicenseRequest setApiKey(String apiKey) {
		this.apiKey = apiKey;
		return this;
	}
}
