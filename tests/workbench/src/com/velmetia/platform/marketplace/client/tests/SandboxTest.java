/*
 * Signs in and out of the sandbox through its commands, the dialog's web form and the toolbar
 * menu. It also checks that the sandbox menu items disappear while the sandbox URL system property
 * is cleared and come back once it is set again. Sign-in state is read by calling SandboxTester
 * directly with the property isSandboxAccessSignedIn.
 */
package com.velmetia.platform.marketplace.client.tests;

import static org.junit.Assert.assertEquals;

import com.velmetia.platform.marketplace.client.MarketplaceClientPlugin;
import com.velmetia.platform.marketplace.client.account.AccountManager;
import com.velmetia.platform.marketplace.client.sandbox.SandboxTester;
import com.velmetia.platform.marketplace.client.sandbox.commands.SignInSandboxAccessCommand;
import com.velmetia.platform.marketplace.client.sandbox.commands.SignOutSandboxAccessCommand;

import org.eclipse.swt.browser.Browser;
import org.junit.Test;

public class SandboxTest {

	/**
	 * System property holding the sandbox access URL. While it is unset the sandbox items are
	 * expected to be hidden.
	 */
	private static final String SANDBOX_URL = "velmetia.marketplace.sandboxAccessUrl";

	private static boolean sandboxSignedIn() {
		// Calls the tester with only the property name: no receiver, no arguments and no expected
		// value.
		return new SandboxTester().test(null, "isSandboxAccessSignedIn", new Object[0], null);
	}

	@Test
	public void sandboxSignInAndOutThroughTheirCommands() throws Exception {
		Workbench.execute(SignInSandboxAccessCommand.COMMAND_ID);
		Browser page = Workbench.dialogBrowser("Sign in", "/sandbox/signin");
		Workbench.submitSignIn(page, WorkbenchTestRunner.EMAIL, WorkbenchTestRunner.PASSWORD);

		// Once signed in, the session stored for the sandbox environment must carry the email
		// typed into the form, and the menu must show it with the sign-out item.
		Workbench.waitUntil("signed in to the sandbox", SandboxTest::sandboxSignedIn);
		String sandbox = MarketplaceClientPlugin.getDefault().getSandboxAccessEnvironment();
		assertEquals(WorkbenchTestRunner.EMAIL, AccountManager.get().loadSession(sandbox).getEmail());
		Workbench.waitFor("the sandbox email item shows", Workbench::menuTexts,
				texts -> texts.contains(WorkbenchTestRunner.EMAIL) && texts.contains("Sign out of the sandbox"));

		Workbench.execute(SignOutSandboxAccessCommand.COMMAND_ID);
		// Signing out must flip the tester's answer and swap the email item for the sign-in item.
		Workbench.waitUntil("signed out of the sandbox", () -> !sandboxSignedIn());
		Workbench.waitFor("the menu offers the sandbox sign in", Workbench::menuTexts,
				texts -> texts.contains("Sign in to the sandbox") && !texts.contains(WorkbenchTestRunner.EMAIL));
	}

	@Test
	public void withoutSandboxUrlTheSandboxItemsAreHidden() throws Exception {
		// clearProperty returns the previous value, which finally sets again. The menu is then
		// polled once more to see the items return.
		String sandboxUrl = System.clearProperty(SANDBOX_URL);
		try {
			Workbench.waitFor("the sandbox items are hidden", Workbench::menuTexts,
					texts -> !texts.contains("About the sandbox") && !texts.contains("Sign in to the sandbox"));
		} finally {
			System.setProperty(SANDBOX_URL, sandboxUrl);
		}
		Workbench.waitFor("the sandbox items show again", Workbench::menuTexts, texts -> texts.contains("About the sandbox"));
	}
}
