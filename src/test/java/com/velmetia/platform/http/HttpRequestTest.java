/*
 * Tests HttpRequestBuilder against a stub marketplace server started on a free port with one
 * account. Class setup also makes sure a plug-in instance exists, because the request code reads
 * the server URL from the plug-in's system-property settings. Before each test the property is
 * pointed back at the stub, so the test that redirects it to a closed port cannot affect the
 * others. The tests cover JSON answers, sending without an answer type, typed and untyped error
 * bodies, an unreachable server and the builder's validation.
 */
package com.velmetia.platform.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.velmetia.platform.marketplace.client.MarketplaceClientPlugin;

import de.yatta.eclipse.launcher.communication.HttpException;
import de.yatta.eclipse.launcher.communication.HttpTypedException;

import java.net.ServerSocket;

import org.apache.http.client.fluent.Form;
import org.apache.http.client.fluent.Request;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.server.MarketplaceServer;

public class HttpRequestTest {

	/**
	 * This must equal the plug-in's setting prefix followed by serverUrl; otherwise requests would
	 * go to the default server.
	 */
	private static final String SERVER_URL = "velmetia.marketplace.serverUrl";

	private static MarketplaceServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 lets the operating system pick a free port, and getBaseUrl reports it.
		server = new MarketplaceServer(0);
		server.addAccount("ada@example.com", "pw");
		server.start();
		// The constructor installs itself as the default instance, so one is created only when no
		// earlier test has created one.
		if (MarketplaceClientPlugin.getDefault() == null) {
			new MarketplaceClientPlugin();
		}
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
		// Clearing the property lets later test classes fall back to the default server URL.
		System.clearProperty(SERVER_URL);
	}

	@Before
	public void pointAtServer() {
		// The property is reset before each test, because unreachableServerRaisesServerUnreachable
		// overwrites it.
		System.setProperty(SERVER_URL, server.getBaseUrl());
	}

	private static JsonObject tokenBody(String token) {
		JsonObject body = new JsonObject();
		body.addProperty("token", token);
		return body;
	}

	@Test
	public void jsonRequestIsSentToTheServerAndItsJsonAnswerRead() throws Exception {
		// Signs in through the stub's form and takes the token from the Location header of its
		// answer.
		String location = Request.Post(server.getBaseUrl() + "signin")
				.bodyForm(Form.form().add("email", "ada@example.com").add("password", "pw").build()).execute()
				.returnResponse().getFirstHeader("Location").getValue();
		// For a Location ending in ?token=abc this gives "abc"; everything after the first
		// "token=" is kept.
		String token = location.substring(location.indexOf("token=") + "token=".length());

		HttpResponse<JsonObject> response = new HttpRequestBuilder().method(HttpMethod.POST).url("auth/signout")
				.body(tokenBody(token)).build().sendAndAwaitResponse(JsonObject.class);

		assertEquals(200, response.getStatusCode());
		assertEquals(new JsonPrimitive(true), response.getBody().get().get("signedOut"));
		assertEquals(new JsonPrimitive("ada@example.com"), response.getBody().get().get("email"));
	}

	@Test
	public void sendWithoutAnswerTypeAcceptsAJsonAnswer() throws Exception {
		// There is no assertion, so the test passes when no exception is thrown.
		new HttpRequestBuilder().url("discovery/eclipseids/").build().sendAndAwaitResponse();
	}

	@Test
	public void typedErrorBodyRaisesHttpTypedException() throws Exception {
		try {
			// The stub refuses license checkouts with a typed error body, which must surface as
			// HttpTypedException carrying that type.
			new HttpRequestBuilder().method(HttpMethod.POST).url("secure/feature/f/version/1/licenses/checkout")
					.body(tokenBody("t")).build().sendAndAwaitResponse();
			fail("licence granted");
		} catch (HttpTypedException e) {
			assertEquals("LICENSE_REFUSED", e.getType());
		}
	}

	@Test
	public void untypedErrorBodyRaisesHttpExceptionWithStatusAndBody() throws Exception {
		try {
			new HttpRequestBuilder().url("nowhere").build().sendAndAwaitResponse();
			fail("answered a path the server does not have");
		} catch (HttpException e) {
			// The exact class is compared, so an untyped error reported as any subclass of
			// HttpException fails this test.
			assertEquals(HttpException.class, e.getClass());
			assertEquals(404, e.getStatus());
			assertTrue(e.getBody(), e.getBody().contains("/nowhere is not here."));
		}
	}

	@Test
	public void unreachableServerRaisesServerUnreachable() throws Exception {
		int closedPort;
		// Binding port 0 and closing the socket again yields a port that nothing is listening on.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		System.setProperty(SERVER_URL, "http://127.0.0.1:" + closedPort + "/");
		try {
			new HttpRequestBuilder().url("auth/signout").build().sendAndAwaitResponse();
			fail("reached a closed port");
		} catch (HttpTypedException e) {
			assertEquals("SERVER_UNREACHABLE", e.getType());
		}
	}

	@Test
	public void builderRefusesABodyOnGetAndAMissingUrl() {
		try {
			// The method is never set, and the expected message shows that the builder defaults to
			// GET.
			new HttpRequestBuilder().url("auth/signout").body(tokenBody("t")).build();
			fail("GET with a body built");
		} catch (HttpConfigurationException e) {
			assertEquals("Http method GET does not support a request body", e.getMessage());
		}
		try {
			new HttpRequestBuilder().method(HttpMethod.POST).build();
			fail("request without URL built");
		} catch (HttpConfigurationException e) {
			assertEquals("No URL provided", e.getMessage());
		}
	}
}
