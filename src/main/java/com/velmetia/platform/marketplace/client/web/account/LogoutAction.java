/*
 * Page action that forwards a logout request to the LoginHandler.
 */
package com.velmetia.platform.marketplace.client.web.account;

import com.velmetia.platform.marketplace.client.web.AbstractPageActionHandler;
import com.velmetia.platform.marketplace.client.web.PageModel;

public class LogoutAction extends AbstractPageActionHandler {

	private final LoginHandler loginHandler;

	public LogoutAction(String action, LoginHandler loginHandler) {
		super(action, null);
		this.loginHandler = loginHandler;
	}

	/**
	 * Always reports the action as handled after onLogout returns.
	 */
	@Override
	protected boolean performAction(PageModel model, Object[] parameters) {
		loginHandler.onLogout();
		return true;
	}
}
