/*
 * Page action that forwards a cancel to the LoginHandler.
 */
package com.velmetia.platform.marketplace.client.web.account;

import com.velmetia.platform.marketplace.client.web.AbstractPageActionHandler;
import com.velmetia.platform.marketplace.client.web.PageModel;

public class CancelLoginAction extends AbstractPageActionHandler {

    private final LoginHandler loginHandler;

    public CancelLoginAction(String action, LoginHandler loginHandler) {
        super(action, null);
        this.loginHandler = loginHandler;
    }

    /**
     * Always reports the action as handled after onCancel returns.
     */
    @Override
    protected boolean performAction(PageModel model, Object[] parameters) {
        loginHandler.onCancel();
        return true;
    }
}
