/*
 * Binds browser actions for the cart wizard: a submit listener on "buttonC", a sign-in that closes
 * the account window on success, and a sign-out through the account manager. It keeps the browser
 * handler it was built with and an MPC wizard handler that callers set later.
 */
package com.velmetia.platform.marketplace.client.web.cart;

import com.velmetia.platform.marketplace.client.MPCWizardHandler;
import com.velmetia.platform.marketplace.client.MarketplaceClientPlugin;
import com.velmetia.platform.marketplace.client.account.AccountManager;
import com.velmetia.platform.marketplace.client.web.AppHandler;
import com.velmetia.platform.marketplace.client.web.BrowserHandler;
import com.velmetia.platform.marketplace.client.web.BrowserUtil;
import com.velmetia.platform.marketplace.client.web.PageModel;
import com.velmetia.platform.marketplace.client.web.account.LoginAction;
import com.velmetia.platform.marketplace.client.web.account.LoginHandler;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.browser.Browser;

public class CartWizardAppHandler extends AppHandler {

	private MPCWizardHandler mpcHandler;
	private BrowserHandler browserHandler;

	public CartWizardAppHandler(BrowserHandler browserHandler,
			LoginHandler loginHandler) {
		// The superclass gets only the browser; the full handler is kept separately so
		// getBrowserHandler can return it.
		super(browserHandler.getBrowser());
		this.browserHandler = browserHandler;
	}

	@Override
	protected void registerActionListeners() {
		registerSubmitListener("buttonC", true);
		registerActionListener("pluginSignIn", new ActionListener() {
			@Override
			public boolean actionPerformed(String name, Object[] parameters) {
				boolean loginSuccess = new LoginAction().actionPerformed(name,
						parameters);
				// On a failed sign-in the account window stays open and false goes back to the
				// caller.
				if (loginSuccess) {
					CartWizardAppHandler.this.closeAccountAppWindow();
				}
				return loginSuccess;
			}
		});
		registerActionListener("pluginSignOut", new ActionListener() {

			@Override
			public boolean actionPerformed(String name, Object[] parameters) {
				try {
					AccountManager.get().logout(false);
					return true;
				} catch (CoreException ex) {
					MarketplaceClientPlugin.logError(ex);
				}
				return false;
			}

		});

	}

	public void setMpcHandler(MPCWizardHandler mpcHandler) {
		this.mpcHandler = mpcHandler;
	}

	public MPCWizardHandler getMpcHandler() {
		return mpcHandler;
	}

	/**
	 * Package-private lookup of the instance that BrowserUtil has attached to the model's browser
	 * under this class.
	 */
	static CartWizardAppHandler get(PageModel model) {
		Browser browser = model.getBrowser();
		return BrowserUtil.getData(browser, CartWizardAppHandler.class);
	}

	public BrowserHandler getBrowserHandler() {
		return browserHandler;
	}

}
