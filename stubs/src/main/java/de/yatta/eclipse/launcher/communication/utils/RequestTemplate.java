/*
 * Stand-in for the launcher library's request template (outside code, not served): a small HTTP
 * client over Apache HttpClient's fluent API. It resolves the request's path against the
 * context's server URL, sends the request the subclass builds, and hands the body to the
 * subclass; a status of 400 or more raises HttpException.
 */
package de.yatta.eclipse.launcher.communication.utils;

import com.google.gson.Gson;

import de.yatta.eclipse.launcher.ApplicationInterface;
import de.yatta.eclipse.launcher.communication.HttpException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.URI;
import java.nio.charset.StandardCharsets;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.fluent.Executor;
import org.apache.http.client.fluent.Request;
import org.apache.http.entity.ContentType;
import org.apache.http.util.EntityUtils;

public abstract class RequestTemplate<T> {

	private final HttpRequestContext requestContext;
	private final String path;

	public RequestTemplate(HttpRequestContext requestContext, String path) {
		this.requestContext = requestContext;
		this.path = path;
	}

	protected abstract Request createRequest(URI uri);

	protected abstract T handleEntity(BufferedReader reader) throws IOException;

	/** The path of this request, relative to the server URL. */
	protected String createRequestUri() {
		return path;
	}

	/** The path with {0}, {1}, ... replaced by the given values. */
	protected String resolveUri(String... values) {
		String resolved = path;
		for (int i = 0; i < values.length; i++) {
			resolved = resolved.replace("{" + i + "}", String.valueOf(values[i]));
		}
		return resolved;
	}

	/** Sends the request and returns what the subclass reads from the answer. */
	public T execute() throws IOException {
		URI uri = URI.create(requestContext.getServerUrl()).resolve(createRequestUri());
		HttpResponse response = Executor.newInstance().use(requestContext.getCookieStore())
				.execute(createRequest(uri)).returnResponse();
		int status = response.getStatusLine().getStatusCode();
		HttpEntity entity = response.getEntity();
		if (status >= 400) {
			String body = entity == null ? null : EntityUtils.toString(entity, StandardCharsets.UTF_8);
			String contentType = entity == null || entity.getContentType() == null ? null
					: entity.getContentType().getValue();
			throw new HttpException(status, null, contentType, body);
		}
		if (entity == null) {
			return handleEntity(new BufferedReader(new StringReader("")));
		}
		ContentType contentType = ContentType.getOrDefault(entity);
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(entity.getContent(),
				contentType.getCharset() == null ? StandardCharsets.UTF_8 : contentType.getCharset()))) {
			return handleEntity(reader);
		}
	}

	protected Gson getGson() {
		return requestContext.getGson();
	}

	protected ApplicationInterface getApplication() {
		return requestContext.getApplication();
	}

	protected HttpRequestContext getRequestContext() {
		return requestContext;
	}
}
