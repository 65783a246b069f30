/*
 * Tests the request objects from MarketplaceRequestFactory against a stub server that has one
 * account. Each test gets a fresh factory whose ApplicationInterface points at the stub, records
 * every storeSessionLoggedIn value in loggedIn and discards log messages. signIn gets a token
 * through the stub's sign-in form, and the first test uses it for the session, token and user
 * requests. The other tests check that license requests are refused with 403 and a typed body,
 * that a secure request without a session gets 401, and that a login reports its outcome.
 */
package com.velmetia.platform.marketplace.client.requests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.velmetia.platform.marketplace.client.communication.QueryLicenseRequest;
import com.velmetia.platform.marketplace.client.communication.ReturnLicenseRequest;
import com.velmetia.platform.marketplace.client.communication.StartTrialRequest;
import com.velmetia.platform.marketplace.client.model.js.Session;

import de.yatta.eclipse.launcher.ApplicationInterface;
import de.yatta.eclipse.launcher.communication.HttpException;
import de.yatta.eclipse.launcher.communication.utils.HttpRequestContext;
import de.yatta.eclipse.launcher.communication.utils.RequestTemplate;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.apache.http.client.fluent.Form;
import org.apache.http.client.fluent.Request;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.server.MarketplaceServer;

public class MarketplaceRequestsTest {

	private static final String EMAIL = "ada@example.com";
	/**
	 * The password contains & and =, so it arrives intact only if it is form-encoded; a successful
	 * login shows that the encoding works.
	 */
	private static final String PASSWORD = "s3cret&=";

	private static MarketplaceServer server;

	/**
	 * JUnit creates a new instance for each test method, so this list holds only the current
	 * test's values.
	 */
	private final List<Boolean> loggedIn = new ArrayList<>();
	private MarketplaceRequestFactory factory;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new MarketplaceServer(0);
		server.addAccount(EMAIL, PASSWORD);
		server.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void createFactory() {
		factory = new MarketplaceRequestFactory(new ApplicationInterface() {
			@Override
			public String getServerUrl() {
				return server.getBaseUrl();
			}

			@Override
			public void storeSessionLoggedIn(boolean sessionLoggedIn) {
				loggedIn.add(sessionLoggedIn);
			}

			@Override
			public void log(Level level, String message) {
			}
		});
	}

	/** Signs in on the server's sign-in page and returns the token it hands over. */
	static String signIn(String baseUrl, String email, String password) throws Exception {
		// bodyForm form-encodes the fields, so special characters in the password are sent
		// correctly.
		String location = Request.Post(baseUrl + "signin").bodyForm(Form.form().add("email", email).add("password", password).build())
				.execute().returnResponse().getFirstHeader("Location").getValue();
		return location.substring(location.indexOf("token=") + "token=".length());
	}

	@Test
	public void factoryRequestsReachTheServerAndReturnTheParsedAnswers() throws Exception {
		String token = signIn(server.getBaseUrl(), EMAIL, PASSWORD);

		// The base URL loses one trailing slash, which matches the form of frontend URL that
		// getFrontendUrl hands to the session request.
		Session session = factory.createGetSessionRequest(server.getBaseUrl().replaceAll("/$", ""), token).execute();
		assertEquals(EMAIL, session.getEmail());
		assertEquals(token, session.getToken());
		assertFalse(session.isDisabled());

		assertNotNull(factory.createGetTokenRequest(token).execute());
		// The authenticated-user request runs after the token request, which established the
		// session; without one the stub answers 401, as a later test shows.
		assertTrue(factory.createGetAuthenticatedUserRequest().execute().contains("email=ada%40example.com"));
		assertTrue(new HasAuthenticatedUserCredentialsRequest(factory.getRequestContext()).execute());
		assertTrue(factory.createHasUserAcceptedRecentYattaTermsRequest(EMAIL).execute());
		// An unknown email gives false rather than an error.
		assertFalse(factory.createHasUserAcceptedRecentYattaTermsRequest("nobody@example.com").execute());
		assertTrue(factory.createGetAvatarUrlRequest(EMAIL, true).execute().endsWith("/small.png"));
		assertTrue(factory.createGetUserSessionIdRequest(EMAIL).execute().contains("<email>" + EMAIL + "</email>"));
		assertTrue(new CheckoutRequest(factory.getRequestContext(), 42).execute().contains("<solution>42</solution>"));
		assertTrue(new CreateVerificationLinkRequest(factory.getRequestContext()).execute().startsWith(server.getBaseUrl()));
		assertTrue(new CreateResetPasswordLinkRequest(factory.getRequestContext()).execute().startsWith(server.getBaseUrl()));
		assertEquals("[\"de.yatta.umllab\"]", factory.createGetEclipseIdsWithMarketplaceEntriesRequest().execute());
		assertTrue(factory.createGetPaymentJsonRequest("mp", "7").execute().contains("\"nodeId\":\"7\""));

		// The test-data request answers with no value, and the login that follows uses the same
		// password together with the token.
		assertNull(factory.createCreateTestDataRequest("pw&1").execute());
		assertTrue(factory.createLoginRequest("test@example.com", "pw&1", token).execute());
	}

	@Test
	public void licenceRequestsAreRefusedAndTheRefusalReachesTheCaller() throws Exception {
		HttpRequestContext context = factory.getRequestContext();
		// Each request is filled through its fluent setters, and all three must be refused.
		List<RequestTemplate<?>> requests = List.of(
				new QueryLicenseRequest(context).setSolutionFeatureId("feature").setVersion("1.0").setApiKey("key")
						.setUserUuid("uuid").setLicenseSecret("secret").setCheckDurationMinutes(5),
				new ReturnLicenseRequest(context).setSolutionFeatureId("feature").setVersion("1.0").setCheckoutId(3),
				new StartTrialRequest(context).setSolutionFeatureId("feature").setVersion("1.0").setSecret("secret"));
		for (RequestTemplate<?> request : requests) {
			try {
				request.execute();
				// fail throws an AssertionError, which is not an HttpException, so the catch below
				// cannot swallow it.
				fail("licence granted by " + request.getClass().getSimpleName());
			} catch (HttpException e) {
				assertEquals(403, e.getStatus());
				// The body names the feature and the version, which shows the setters' values
				// reached the server.
				assertTrue(e.getBody(), e.getBody().contains("\"type\":\"LICENSE_REFUSED\"")
						&& e.getBody().contains("feature feature version 1.0"));
			}
		}
	}

	@Test
	public void secureRequestWithoutSessionRaisesHttpExceptionWithStatusAndBody() throws Exception {
		try {
			// This is a fresh factory with no token exchanged, so there is no session.
			factory.createGetAuthenticatedUserRequest().execute();
			fail("answered without a session");
		} catch (HttpException e) {
			assertEquals(401, e.getStatus());
			// The error body is form-encoded, with "+" standing for a space.
			assertEquals("error=Not+signed+in", e.getBody());
		}
	}

	@Test
	public void loginRequestStoresItsOutcomeInTheApplication() throws Exception {
		// With a null token, the login uses only the email and the password.
		assertTrue(factory.createLoginRequest(EMAIL, PASSWORD, null).execute());
		// After one successful login exactly one value, true, has been stored.
		assertEquals(List.of(true), loggedIn);
		try {
			factory.createLoginRequest(EMAIL, "wrong", null).execute();
			fail("wrong password accepted");
		} catch (HttpException e) {
			// A wrong password surfaces as an HttpException with status 401.
			assertEquals(401, e.getStatus());
		}
	}
}
