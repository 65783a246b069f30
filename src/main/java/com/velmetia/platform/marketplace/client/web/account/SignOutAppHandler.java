/*
 * App handler for the sign-out pages: it registers no actions and only adds a page handler matched
 * by the path signout, keeping the BrowserHandler for getBrowserHandler.
 */
package com.velmetia.platform.marketplace.client.web.account;

import com.velmetia.platform.marketplace.client.web.AbstractPageHandler;
import com.velmetia.platform.marketplace.client.web.AppHandler;
import com.velmetia.platform.marketplace.client.web.BrowserHandler;
import com.velmetia.platform.marketplace.client.web.PageViewer;

public class SignOutAppHandler extends AppHandler {

    private BrowserHandler browserHandler;

    public SignOutAppHandler(BrowserHandler browserHandler, PageViewer pageViewer, LoginHandler loginHandler) {
        super(browserHandler.getBrowser(), pageViewer);
        this.browserHandler = browserHandler;
        with(new AbstractPageHandler.ByPath("signout"));
    }

    /**
     * No action listeners are needed; the page handler added in the constructor is all this app
     * adds.
     */
    protected void registerActionListeners() {
    }

    public BrowserHandler getBrowserHandler() {
        return browserHandler;
    }
}
