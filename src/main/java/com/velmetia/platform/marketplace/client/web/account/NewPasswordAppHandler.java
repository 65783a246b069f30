/*
 * Runs the password-change pages in a browser and handles two actions. pluginCloseBrowser closes
 * the browser through the BrowserHandler with the current page viewer. pluginPasswordChanged
 * passes the new password to AccountManager.
 */
package com.velmetia.platform.marketplace.client.web.account;

import com.velmetia.platform.marketplace.client.MarketplaceClientPlugin;
import com.velmetia.platform.marketplace.client.account.AccountManager;
import com.velmetia.platform.marketplace.client.web.AppHandler;
import com.velmetia.platform.marketplace.client.web.BrowserHandler;
import com.velmetia.platform.marketplace.client.web.BrowserUtil;
import com.velmetia.platform.marketplace.client.web.PageModel;
import com.velmetia.platform.marketplace.client.web.PageViewer;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.browser.Browser;

public class NewPasswordAppHandler extends AppHandler {

    private BrowserHandler browserHandler;

    public NewPasswordAppHandler(BrowserHandler browserHandler, PageViewer pageViewer, LoginHandler loginHandler) {
        // The browser is taken from the BrowserHandler, which is also kept for closing and for
        // getBrowserHandler.
        super(browserHandler.getBrowser(), pageViewer);
        this.browserHandler = browserHandler;
    }

    protected void registerActionListeners() {
        registerActionListener("pluginCloseBrowser", new ActionListener() {

            @Override
            public boolean actionPerformed(String name, Object[] arguments) {
                // Closes through the BrowserHandler, passing the viewer of the current page model.
                browserHandler.close(getPageModel().getPageViewer());
                return true;
            }
        });

        registerActionListener("pluginPasswordChanged", new ActionListener() {
            @Override
            public boolean actionPerformed(String name, Object[] arguments) {
                // Exactly one argument, the new password, is expected; otherwise the action is not
                // handled.
                if (arguments.length != 1) {
                    return false;
                }
                String newPassword = arguments[0] == null ? null : String.valueOf(arguments[0]);
                if (newPassword != null && !"".equals(newPassword)) {
                    // A CoreException from AccountManager is only logged; the action still returns
                    // true.
                    try {
                        AccountManager.get().passwordChanged(newPassword);
                    } catch (CoreException ex) {
                        MarketplaceClientPlugin.logError(ex);
                    }
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    /**
     * Reads the instance stored on the model's browser under this class as key.
     */
    static NewPasswordAppHandler get(PageModel model) {
        Browser browser = model.getBrowser();
        return BrowserUtil.getData(browser, NewPasswordAppHandler.class);
    }

    public BrowserHandler getBrowserHandler() {
        return browserHandler;
    }
}
