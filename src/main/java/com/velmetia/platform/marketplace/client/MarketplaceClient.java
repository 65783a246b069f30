/*
 * Singleton entry point that forwards the sign-in page and the login status to AccountManager.
 * openCheckout first records the product and environment in the plug-in's shared map and then
 * shows the checkout editor on the UI thread, either waiting for it or not.
 */
package com.velmetia.platform.marketplace.client;

import com.velmetia.platform.browser.BrowserHandler;
import com.velmetia.platform.marketplace.client.account.AccountManager;

import org.eclipse.swt.widgets.Display;

public class MarketplaceClient {

	private static final MarketplaceClient INSTANCE = new MarketplaceClient();

	public static MarketplaceClient get() {
		return INSTANCE;
	}

	public void showSignInPage(Display display, String productId, CheckoutEnvironment environment) {
		AccountManager.get().showSignInPage(display, productId, environment);
	}

	/**
	 * Shows the checkout editor on the product's page; block waits until it is shown.
	 */
	public void openCheckout(Display display, String productId, CheckoutEnvironment environment, boolean block) {
		MarketplaceClientPlugin plugin = MarketplaceClientPlugin.getDefault();
		// Both entries are written before show is queued, so the editor finds them; for LIVE the
		// environment is stored as "live".
		plugin.getSolutionIdToRequest().put("solutionId", productId);
		plugin.getSolutionIdToRequest().put("environment", environment.name().toLowerCase());
		if (block) {
			display.syncExec(BrowserHandler::show);
		} else {
			display.asyncExec(BrowserHandler::show);
		}
	}

	public void showLoginPage(Display display) {
		// The login page is the sign-in page with no product and no environment.
		showSignInPage(display, null, null);
	}

	public boolean isAccountLoggedIn() {
		return AccountManager.get().isSignedIn();
	}
}
