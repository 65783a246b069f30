/*
 * Covers restoring a stored session the way the start-up restore job does, and the server
 * availability job noticing the test server stopping and starting again. Both tests read state
 * through AccountTester's properties isSignedIn and hasServerConnection.
 */
package com.velmetia.platform.marketplace.client.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velmetia.platform.marketplace.client.MarketplaceClientPlugin;
import com.velmetia.platform.marketplace.client.account.AccountManager;
import com.velmetia.platform.marketplace.client.account.AccountTester;
import com.velmetia.platform.marketplace.client.account.CheckServerAvailabilityJob;
import com.velmetia.platform.marketplace.client.account.RestoreLoginJob;
import com.velmetia.platform.marketplace.client.model.js.Session;

import java.util.Optional;

import org.junit.Test;

public class SessionTest {

	/**
	 * Asks AccountTester for a property with no receiver, arguments or expected value, and returns
	 * its boolean answer.
	 */
	private static boolean test(String property) {
		return new AccountTester().test(null, property, new Object[0], null);
	}

	@Test
	public void storedSessionIsRestoredAsAtStart() throws Exception {
		String environment = MarketplaceClientPlugin.getDefault().getEnvironment();
		String token = Workbench.signInToken(WorkbenchTestRunner.EMAIL, WorkbenchTestRunner.PASSWORD);
		// A real token from the server's sign-in is saved as the stored session, so the restore
		// job has a session the server accepts.
		AccountManager.get().saveSession(Optional.of(new Session(WorkbenchTestRunner.EMAIL, token)), environment);
		try {
			RestoreLoginJob job = new RestoreLoginJob();
			// join blocks until the job finishes, so the assertions see its result.
			job.schedule();
			job.join();

			assertTrue(test("isSignedIn"));
			assertEquals(Optional.of(token), AccountManager.get().getToken());
		} finally {
			// Clears the session so later tests start signed out.
			AccountManager.get().setSession(null, environment);
		}
	}

	@Test
	public void serverCheckFollowsTheServerGoingDownAndComingBack() throws Exception {
		Workbench.waitUntil("the server is reachable", () -> test("hasServerConnection"));

		WorkbenchTestRunner.server.stop();
		// wakeUp runs a sleeping job at once instead of after its delay, so the check sees the
		// stopped server without waiting.
		CheckServerAvailabilityJob.get().wakeUp();
		Workbench.waitUntil("the server check sees the server down", () -> !test("hasServerConnection"));
		assertFalse(AccountManager.get().hasServerConnection());

		// Starts the server again, after which the check must report the connection back.
		WorkbenchTestRunner.startServer();
		CheckServerAvailabilityJob.get().wakeUp();
		Workbench.waitUntil("the server check sees the server back", () -> test("hasServerConnection"));
	}
}
