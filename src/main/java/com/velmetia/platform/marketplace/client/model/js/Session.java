package com.velmetia.platform.marketplace.client.model.js;

/**
 * An account session, as the server verifies it (read by Gson).
 */
public class Session {

	private String email;
	private String token;
	private boolean disabled;

	public Session(String email, String token) {
		this.email = email;
		this.token = token;
	}

	public String getEmail() {
		return email;
	}

	public String getToken() {
		return token;
	}

	public boolean isDisabled() {
		return disabled;
	}
}
