/*
 * Starts a stub marketplace server with one account, waits until the plug-in reports a connection
 * to it, then runs the listed JUnit classes in one batch. The totals are printed and the workbench
 * is closed in every outcome, including a failed startup.
 */
package com.velmetia.platform.marketplace.client.tests;

import com.velmetia.platform.marketplace.client.account.AccountManager;
import com.velmetia.platform.marketplace.client.account.CheckServerAvailabilityJob;

import java.net.URI;

import org.eclipse.ui.IStartup;
import org.eclipse.ui.PlatformUI;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import stubs.server.MarketplaceServer;

/**
 * Started by the workbench: runs the workbench tests against a stub server on the port of the
 * serverUrl setting, prints "N passed, N failed" and closes the workbench.
 */
public class WorkbenchTestRunner implements IStartup {

	static final String EMAIL = "ada@example.com";
	static final String PASSWORD = "secret";

	private static final Class<?>[] TESTS = { StartTest.class, SessionTest.class, ToolbarTest.class, SignInTest.class,
			SandboxTest.class, BrowserEditorTest.class, ExternalBrowserTest.class, WebTest.class };

	static MarketplaceServer server;

	@Override
	public void earlyStartup() {
		int passed = 0;
		// Starts at one so that a run aborted by an exception still reports a failure rather than
		// "0 failed".
		int failed = 1;
		try {
			startServer();
			CheckServerAvailabilityJob.get().wakeUp();
			// Tests begin only after the woken availability check has made the account manager see
			// the stub server.
			Workbench.waitUntil("the plug-in reaches the server", () -> AccountManager.get().hasServerConnection());
			Result result = new JUnitCore().run(TESTS);
			for (Failure failure : result.getFailures()) {
				System.out.println("FAILED " + failure.getTestHeader() + "\n" + failure.getTrace());
			}
			// Failed tests count towards the run count, so 10 run with 2 failures gives 8 passed.
			passed = result.getRunCount() - result.getFailureCount();
			failed = result.getFailureCount();
		} catch (Throwable e) {
			e.printStackTrace(System.out);
		} finally {
			server.stop();
			System.out.println(passed + " passed, " + failed + " failed");
			// earlyStartup runs off the UI thread, so closing is posted to the display thread.
			PlatformUI.getWorkbench().getDisplay().asyncExec(() -> PlatformUI.getWorkbench().close());
		}
	}

	static void startServer() throws Exception {
		// Only the port of the serverUrl property is used, so the plug-in's configured URL reaches
		// this stub.
		server = new MarketplaceServer(URI.create(System.getProperty("velmetia.marketplace.serverUrl")).getPort());
		server.addAccount(EMAIL, PASSWORD);
		server.start();
	}
}
