/*
 * Account data of the marketplace model: uuid, name, email, username and a verified flag, of which
 * only verified can be set from code.
 */
package com.velmetia.platform.marketplace.client.model.accounts;

import com.velmetia.platform.marketplace.client.model.ModelElement;

public class Account extends ModelElement {

	/**
	 * Version for the Java serialization inherited from ModelElement.
	 */
	private static final long serialVersionUID = 1L;

	private String uuid;
	private String name;
	private String email;
	private String username;
	private boolean verified;

	public String getUuid() {
		return uuid;
	}

	public String getName() {
		return name;
	}

	public String getEmail() {
		return email;
	}

	public String getUsername() {
		return username;
	}

	public void setVerified(boolean verified) {
		this.verified = verified;
	}
}
