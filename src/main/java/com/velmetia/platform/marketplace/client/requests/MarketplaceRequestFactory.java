/*
 * Builds each marketplace request object and hands every one the request context kept by the base
 * factory, so they all share it. Callers get a RequestTemplate typed by its result, such as
 * Boolean for the terms check or Session for token verification, and run it themselves; the
 * factory sends nothing. The two constructors differ only in whether the base factory is given a
 * ready context or an application.
 */
package com.velmetia.platform.marketplace.client.requests;

import com.velmetia.platform.marketplace.client.model.js.Session;

import de.yatta.eclipse.launcher.ApplicationInterface;
import de.yatta.eclipse.launcher.communication.utils.BasicPlatformRequestFactory;
import de.yatta.eclipse.launcher.communication.utils.HttpRequestContext;
import de.yatta.eclipse.launcher.communication.utils.RequestTemplate;

public class MarketplaceRequestFactory extends BasicPlatformRequestFactory {

	public MarketplaceRequestFactory(HttpRequestContext context) {
		super(context);
	}

	public MarketplaceRequestFactory(ApplicationInterface application) {
		super(application);
	}

	public RequestTemplate<Boolean> createHasUserAcceptedRecentYattaTermsRequest(String email) {
		return new HasUserAcceptedRecentYattaTermsRequest(getRequestContext(), email);
	}

	public RequestTemplate<String> createGetAuthenticatedUserRequest() {
		return new GetAuthenticatedUserRequest(getRequestContext());
	}

	public RequestTemplate<String> createGetAvatarUrlRequest(String email, boolean isSmall) {
		return new GetAvatarUrlRequest(getRequestContext(), email, isSmall);
	}

	public RequestTemplate<Void> createCreateTestDataRequest(String password) {
		return new CreateTestDataRequest(getRequestContext(), password);
	}

	public RequestTemplate<String> createGetTokenRequest(String token) {
		return new GetTokenRequest(getRequestContext(), token);
	}

	/**
	 * baseUrl is passed through unchanged and becomes the path prefix of the verify request.
	 */
	public RequestTemplate<Session> createGetSessionRequest(String baseUrl, String token) {
		return new GetSessionRequest(getRequestContext(), baseUrl, token);
	}

	@Deprecated
	public RequestTemplate<String> createGetPaymentJsonRequest(String marketplace, String foreignId) {
		return new GetPaymentItemJsonRequest(getRequestContext(), marketplace, foreignId);
	}
	
	@Deprecated
	public RequestTemplate<String> createGetEclipseIdsWithMarketplaceEntriesRequest() {
		return new GetEclipseIdsWithMarketplaceEntriesJsonRequest(getRequestContext());
	}

	public RequestTemplate<String> createGetUserSessionIdRequest(String email) {
		return new GetUserSessionIdRequest(getRequestContext(), email);
	}

	/**
	 * The password and token are held by the request until it is built.
	 */
	public RequestTemplate<Boolean> createLoginRequest(String email, String password, String token) {
		return new LoginRequest(getRequestContext(), email, password, token);
	}

}
