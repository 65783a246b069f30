/*
 * Runs sign-in through the dialog with the right and a wrong password, and sign-out through its
 * command. It checks the stored session, the posted loggedIn event, whether the server still
 * accepts the token, and the toolbar menu. Sessions a test sets are cleared again in finally or by
 * the sign-out itself.
 */
package com.velmetia.platform.marketplace.client.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.velmetia.platform.marketplace.client.MarketplaceClientPlugin;
import com.velmetia.platform.marketplace.client.account.AccountManager;
import com.velmetia.platform.marketplace.client.commands.SignInCommand;
import com.velmetia.platform.marketplace.client.commands.SignOutCommand;
import com.velmetia.platform.marketplace.client.model.js.Session;
import com.velmetia.platform.marketplace.client.requests.MarketplaceRequestFactory;

import de.yatta.eclipse.launcher.communication.HttpException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.prefs.Preferences;

import org.eclipse.swt.browser.Browser;
import org.junit.Test;
import org.osgi.framework.ServiceRegistration;

public class SignInTest {

	private static String environment() {
		return MarketplaceClientPlugin.getDefault().getEnvironment();
	}

	@Test
	public void signInThroughTheDialogStoresTheSessionEncrypted() throws Exception {
		// The event handler may run on another thread, so a copy-on-write list collects the emails
		// it sees.
		List<Object> signedIn = new CopyOnWriteArrayList<>();
		// Listens on the loggedIn topic. The registration is removed in finally so the handler
		// stops collecting.
		ServiceRegistration<?> registration = MarketplaceClientPlugin.getDefault().registerEventHandler(
				event -> signedIn.add(event.getProperty("email")),
				new String[] { "de/yatta/platform/marketplace/client/account/loggedIn" });
		try {
			Workbench.execute(SignInCommand.COMMAND_ID);
			Browser page = Workbench.dialogBrowser("Sign in", "/signin");
			Workbench.submitSignIn(page, WorkbenchTestRunner.EMAIL, WorkbenchTestRunner.PASSWORD);

			Workbench.waitUntil("signed in", () -> AccountManager.get().isSignedIn());
			// The dialog is expected to close itself after sign-in, and isDisposed is asked on the
			// UI thread.
			Workbench.waitUntil("the dialog is closed", () -> Workbench.ui(page::isDisposed));
			Workbench.waitUntil("the loggedIn event is posted", () -> signedIn.contains(WorkbenchTestRunner.EMAIL));
			// The session is read straight from the Java user preferences, under a child node
			// named after the environment in upper case, key session. It must exist but must not
			// hold the email in plain text, while loadSession decodes it back.
			String stored = Preferences.userRoot().node("de/yatta/marketplace").node(environment().toUpperCase())
					.get("session", null);
			assertNotNull(stored);
			assertFalse(stored.contains(WorkbenchTestRunner.EMAIL));
			assertEquals(WorkbenchTestRunner.EMAIL, AccountManager.get().loadSession(environment()).getEmail());
		} finally {
			registration.unregister();
			AccountManager.get().setSession(null, environment());
		}
	}

	@Test
	public void wrongPasswordStaysOnThePageWithTheServersMessage() throws Exception {
		Workbench.execute(SignInCommand.COMMAND_ID);
		Browser page = Workbench.dialogBrowser("Sign in", "/signin");
		// The server refuses the password "wrong", and its message must appear on the page.
		Workbench.submitSignIn(page, WorkbenchTestRunner.EMAIL, "wrong");

		Workbench.waitUntil("the page tells of the wrong password", () -> Workbench.ui(() -> page.getText())
				.contains("Wrong email or password."));
		assertFalse(AccountManager.get().isSignedIn());
		// No sign-in happened to close the dialog, so the test closes its shell.
		Workbench.ui(() -> {
			page.getShell().close();
			return null;
		});
	}

	@Test
	public void signOutClearsTheSessionAndEndsItAtTheServer() throws Exception {
		// A real token is used so the server can later be asked whether it still accepts it.
		String token = Workbench.signInToken(WorkbenchTestRunner.EMAIL, WorkbenchTestRunner.PASSWORD);
		AccountManager.get().setSession(new Session(WorkbenchTestRunner.EMAIL, token), environment());

		Workbench.execute(SignOutCommand.COMMAND_ID);

		Workbench.waitUntil("signed out", () -> !AccountManager.get().isSignedIn());
		assertNull(AccountManager.get().loadSession(environment()));
		MarketplaceRequestFactory factory = new MarketplaceRequestFactory(MarketplaceClientPlugin.getDefault());
		// Asks the server for the session with the old token. Success counts as 200, an
		// HttpException gives its status, and any other failure fails the test. Polling ends once
		// the answer is 401.
		Workbench.waitFor("the server refuses the token", () -> {
			try {
				factory.createGetSessionRequest(MarketplaceClientPlugin.getDefault().getFrontendUrl(), token).execute();
				return 200;
			} catch (HttpException e) {
				return e.getStatus();
			} catch (Exception e) {
				// fail throws an AssertionError. The return is there only because the lambda must
				// yield a value.
				fail(e.toString());
				return 0;
			}
		}, status -> status == 401);
		assertTrue(Workbench.menuTexts().contains("Sign in"));
	}
}
