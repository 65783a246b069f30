/*
 * App handler for the configuration pages; it registers no actions of its own and only adds a page
 * handler matched by the path configure.
 */
package com.velmetia.platform.marketplace.client.web.account;

import com.velmetia.platform.marketplace.client.web.AbstractPageHandler;
import com.velmetia.platform.marketplace.client.web.AppHandler;
import com.velmetia.platform.marketplace.client.web.BrowserHandler;
import com.velmetia.platform.marketplace.client.web.PageViewer;

public class ConfigurationAppHandler extends AppHandler {

    private BrowserHandler browserHandler;

    public ConfigurationAppHandler(BrowserHandler browserHandler, PageViewer pageViewer) {
        super(browserHandler.getBrowser(), pageViewer);
        this.browserHandler = browserHandler;
        with(new AbstractPageHandler.ByPath("configure"));
    }

    /**
     * No action listeners; page actions are not handled by this app.
     */
    protected void registerActionListeners() {
    }

    public BrowserHandler getBrowserHandler() {
        return browserHandler;
    }
}
