/*
 * Calls the marketplace server. Sign-out is a POST built with HttpRequestBuilder. Everything else
 * uses request objects from MarketplaceRequestFactory: exchanging the account's token, reading the
 * signed-in user, checking credentials and fetching the avatar URL. The user data comes back
 * form-encoded; authenticatedUserForm parses it into a map, which getAuthenticatedUser and
 * isAccountVerified both read.
 */
package com.velmetia.platform.marketplace.client.rest;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.velmetia.platform.http.HttpMethod;
import com.velmetia.platform.http.HttpRequestBuilder;
import com.velmetia.platform.marketplace.client.MarketplaceClientErrorHandler;
import com.velmetia.platform.marketplace.client.MarketplaceClientPlugin;
import com.velmetia.platform.marketplace.client.account.AccountManager;
import com.velmetia.platform.marketplace.client.model.accounts.User;
import com.velmetia.platform.marketplace.client.requests.HasAuthenticatedUserCredentialsRequest;
import com.velmetia.platform.marketplace.client.requests.MarketplaceRequestFactory;

import de.yatta.eclipse.launcher.communication.HttpException;
import de.yatta.eclipse.launcher.utils.HttpUtils;

import java.io.IOException;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Client of the marketplace server.
 */
public class RestClient {

	private final MarketplaceRequestFactory requestFactory;
	private final Gson gson = new Gson();

	public RestClient(MarketplaceRequestFactory requestFactory) {
		this.requestFactory = requestFactory;
	}

	/**
	 * Tells the server that the session of this token has ended.
	 */
	public void signOut(String token) {
		// The body is a JSON object holding one field, token.
		JsonObject body = new JsonObject();
		body.addProperty("token", token);
		try {
			// The JSON answer is read but not used.
			new HttpRequestBuilder().method(HttpMethod.POST).url("auth/signout").body(body).build()
					.sendAndAwaitResponse(JsonObject.class);
		} catch (HttpException e) {
			// An HTTP failure is only logged, so signOut never throws it to the caller.
			MarketplaceClientErrorHandler.logError("Unable to sign out at the server.", e);
		}
	}

	/**
	 * Exchanges the account's token for an authenticated session with the server.
	 */
	public void authenticate() throws CoreException, IOException {
		String token = AccountManager.get().getAuthenticationToken();
		// Without a stored token, this fails before any network call.
		if (token == null) {
			throw new CoreException(new Status(IStatus.ERROR, MarketplaceClientPlugin.PLUGIN_ID, "No token to authenticate with."));
		}
		// The answer is not used; only success or an exception matters here.
		requestFactory.createGetTokenRequest(token).execute();
	}

	public User getAuthenticatedUser() throws IOException {
		// The map is turned into a JSON tree and then into a User, so each form field fills the
		// User field of the same name, and missing fields keep their defaults.
		return gson.fromJson(gson.toJsonTree(authenticatedUserForm()), User.class);
	}

	public boolean isAccountVerified() throws IOException {
		// Only the text "true", in any case, counts; a missing field gives false. Each call asks
		// the server again.
		return Boolean.parseBoolean(authenticatedUserForm().get("verified"));
	}

	public Boolean hasCredentials() throws IOException {
		return new HasAuthenticatedUserCredentialsRequest(requestFactory.getRequestContext()).execute();
	}

	public String getAvatarUrl(String email, boolean isSmall) throws IOException {
		return requestFactory.createGetAvatarUrlRequest(email, isSmall).execute();
	}

	private Map<String, String> authenticatedUserForm() throws IOException {
		// A body such as verified=true&name=Ada becomes a map with the keys verified and name.
		return HttpUtils.fromFormUrlEncoded(requestFactory.createGetAuthenticatedUserRequest().execute());
	}
}
