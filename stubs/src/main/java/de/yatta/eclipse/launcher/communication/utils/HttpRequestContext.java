/*
 * Stand-in for the launcher library's request context (outside code, not served): the
 * application, its server URL, and the cookies the server's session sets, shared by all requests
 * made with this context.
 */
package de.yatta.eclipse.launcher.communication.utils;

import com.google.gson.Gson;

import de.yatta.eclipse.launcher.ApplicationInterface;

import org.apache.http.client.CookieStore;
import org.apache.http.impl.client.BasicCookieStore;

public class HttpRequestContext {

	private final ApplicationInterface application;
	private final CookieStore cookieStore = new BasicCookieStore();
	private final Gson gson = new Gson();

	public HttpRequestContext(ApplicationInterface application) {
		this.application = application;
	}

	public ApplicationInterface getApplication() {
		return application;
	}

	public String getServerUrl() {
		return application.getServerUrl();
	}

	CookieStore getCookieStore() {
		return cookieStore;
	}

	Gson getGson() {
		return gson;
	}
}
