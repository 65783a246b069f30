/*
 * Links the registration and confirmation pages of the cart wizard: submitting registration stores
 * the entered email, and entering confirmation logs that user in with the page's session id. The
 * name is held in one field between those calls, so registration must be submitted before
 * confirmation is entered. If the account manager then reports no stored credentials, a password
 * reminder popup opens on the current display.
 */
package com.velmetia.platform.marketplace.client.web.cart;

import com.velmetia.platform.marketplace.client.MarketplaceClientPlugin;
import com.velmetia.platform.marketplace.client.account.AccountManager;
import com.velmetia.platform.marketplace.client.account.PasswordReminderPopup;
import com.velmetia.platform.marketplace.client.rest.RestClient;
import com.velmetia.platform.marketplace.client.web.PageModel;

import org.eclipse.swt.widgets.Display;

public class RegistrationHandler {

	private final CartWizardPageHandler registrationPageHandler;
	private final CartWizardPageHandler confirmPageHandler;
	private String userName;

	public RegistrationHandler(String step, String confirmStep) {
		this.registrationPageHandler = new CartWizardPageHandler(step) {
			@Override
			public String onSubmit(PageModel model, String action,
					Object[] parameters) {
				onRegistration(model);
				return null;
			}
		};

		this.confirmPageHandler = new CartWizardPageHandler(confirmStep) {
			@Override
			public void onEntry(PageModel model) {
				onConfirm(model);
			}
		};
	}

	void onRegistration(PageModel model) {
		this.userName = model.getFormValueByName("personalAccount:email", true);
	}

	void onConfirm(PageModel model) {
		String userName = this.userName;
		// Cleared as soon as it is read, so a later confirmation entry without a new registration
		// passes null instead of a stale name.
		this.userName = null;
		String sessionId = model.getSessionId();
		RestClient restClient = MarketplaceClientPlugin.getDefault()
				.getRestClient();
		AccountManager.get().createLoginHandler(restClient, null, null, false)
				.onLogin(userName, sessionId);
		if (!AccountManager.get().updateHasCredentials()) {
			new PasswordReminderPopup(Display.getCurrent()).open();
		}
	}

	public CartWizardPageHandler getRegistrationPageHandler() {
		return registrationPageHandler;
	}

	public CartWizardPageHandler getConfirmPageHandler() {
		return confirmPageHandler;
	}
}
