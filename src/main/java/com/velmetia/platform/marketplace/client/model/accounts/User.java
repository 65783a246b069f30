/*
 * A user account holding the list of Tokens that Token.setUser adds to and removes from.
 */
package com.velmetia.platform.marketplace.client.model.accounts;

import java.util.ArrayList;
import java.util.List;

public class User extends Account {

	private static final long serialVersionUID = 1L;

	private List<Token> token;

	public User() {
	}

	public List<Token> getToken() {
		// The list is created lazily, so getToken never returns null and callers can add to it
		// directly.
		if (token == null) {
			token = new ArrayList<Token>();
		}
		return token;
	}

}
