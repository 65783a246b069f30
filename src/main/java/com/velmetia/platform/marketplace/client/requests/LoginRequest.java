/*
 * Logs a user in by posting password, email, token and a fixed type as a form to auth/login. It
 * then records the outcome in the application's session state and log. Success is decided only by
 * whether reading the response finishes without an exception, not by what the response says.
 */
package com.velmetia.platform.marketplace.client.requests;

import de.yatta.eclipse.launcher.communication.utils.HttpRequestContext;
import de.yatta.eclipse.launcher.communication.utils.RequestTemplate;
import de.yatta.eclipse.launcher.utils.HttpUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;

import org.apache.http.client.fluent.Request;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;

public class LoginRequest extends RequestTemplate<Boolean> {

	private String email;
	private String password;
	private String token;

	public LoginRequest(HttpRequestContext requestContext, String email, String password, String token) {
		super(requestContext, "auth/login");
		this.email = email;
		this.password = password;
		this.token = token;
	}

	@Override
	protected Request createRequest(URI uri) {
		Request request = Request.Post(uri);
		
		request.setHeader("Accept", ContentType.APPLICATION_FORM_URLENCODED.toString());
		
		// Every value is URL-encoded and joined with &; type is always local.
		String loginString = "password="+ HttpUtils.urlEncode(password)+ "&"
				+ "email="+ HttpUtils.urlEncode(email)+ "&"
				+ "token="+ HttpUtils.urlEncode(token)+ "&"
				+ "type="+ HttpUtils.urlEncode("local");
		
		StringEntity entity = new StringEntity(loginString, StandardCharsets.UTF_8);
		entity.setContentType(ContentType.APPLICATION_FORM_URLENCODED.toString());
		request.body(entity);

		return request;
	}

	@Override
	protected Boolean handleEntity(BufferedReader reader) throws IOException {
		boolean loginSucceeded = false;
		try {
			reader.readLine();
			reader.close();
			
			// Reached only if readLine and close both returned normally.
			loginSucceeded = true;
			return loginSucceeded;
		} finally {
			if (loginSucceeded) {
				getApplication().storeSessionLoggedIn(true);
				getApplication().log(Level.INFO, "Login succeeded.");
			} else {
				getApplication().storeSessionLoggedIn(false);
				getApplication().log(Level.INFO, "Login failed.");
			}
		}
	}

}
