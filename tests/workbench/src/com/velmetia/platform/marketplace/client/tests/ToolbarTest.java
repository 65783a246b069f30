/*
 * Sets a session directly, then polls the toolbar tooltip and menu until they show the signed-in
 * email. After clearing the session it polls until they show the signed-out state again.
 */
package com.velmetia.platform.marketplace.client.tests;

import com.velmetia.platform.marketplace.client.MarketplaceClientPlugin;
import com.velmetia.platform.marketplace.client.account.AccountManager;
import com.velmetia.platform.marketplace.client.model.js.Session;

import org.junit.Test;

public class ToolbarTest {

	@Test
	public void tooltipAndEmailItemFollowTheSession() throws Exception {
		String environment = MarketplaceClientPlugin.getDefault().getEnvironment();
		AccountManager.get().setSession(new Session(WorkbenchTestRunner.EMAIL, "token"), environment);
		try {
			Workbench.waitFor("the tooltip names the account", () -> Workbench.ui(() -> Workbench.toolItem().getToolTipText()),
					("Signed in at Examplesoft as " + WorkbenchTestRunner.EMAIL)::equals);
			Workbench.waitFor("the menu shows the email", Workbench::menuTexts, texts -> texts.contains(WorkbenchTestRunner.EMAIL));
		} finally {
			// Cleared in finally so later tests start signed out. The checks below then expect the
			// signed-out tooltip and the sign-in item.
			AccountManager.get().setSession(null, environment);
		}
		Workbench.waitFor("the tooltip tells of the sign out", () -> Workbench.ui(() -> Workbench.toolItem().getToolTipText()),
				"Not signed in"::equals);
		Workbench.waitFor("the menu offers to sign in again", Workbench::menuTexts, texts -> texts.contains("Sign in"));
	}
}
