/*
 * A model token with a series id and an owning User. setUser keeps both sides of the link
 * consistent.
 */
package com.velmetia.platform.marketplace.client.model.accounts;

import com.velmetia.platform.marketplace.client.model.ModelElement;

public class Token extends ModelElement {

	private static final long serialVersionUID = 1L;

	private String seriesId;

	private User user;

	public Token() {
	}

	public String getSeriesId() {
		return seriesId;
	}

	public void setSeriesId(String seriesId) {
		this.seriesId = seriesId;
	}

	// Keeps the user's token list in sync with this side of the relation.
	public void setUser(User user) {
		// Returning early on the same reference stops the token being removed and added again,
		// which would reorder the list.
		if (this.user == user) {
			return;
		}
		// Detach from the previous owner first, so the token is never listed under two users.
		if (this.user != null) {
			this.user.getToken().remove(this);
		}
		this.user = user;
		if (this.user != null) {
			this.user.getToken().add(this);
		}
	}

	public User getUser() {
		return user;
	}

}
