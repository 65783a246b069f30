/*
 * Stand-in for the launcher library's request factory base (outside code, not served): keeps the
 * request context that every request it makes shares.
 */
package de.yatta.eclipse.launcher.communication.utils;

import de.yatta.eclipse.launcher.ApplicationInterface;

public class BasicPlatformRequestFactory {

	private final HttpRequestContext requestContext;

	public BasicPlatformRequestFactory(HttpRequestContext requestContext) {
		this.requestContext = requestContext;
	}

	public BasicPlatformRequestFactory(ApplicationInterface application) {
		this(new HttpRequestContext(application));
	}

	public HttpRequestContext getRequestContext() {
		return requestContext;
	}
}
