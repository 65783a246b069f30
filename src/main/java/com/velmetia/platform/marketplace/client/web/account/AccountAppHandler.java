/*
 * Runs the account pages in a browser and maps the page actions pluginSignIn, pluginSignUp and
 * pluginCloseBrowser to Java code. Sign-in and sign-up both go through a new LoginAction, and the
 * app window is closed only when that action reports success. The handler can be fetched back from
 * a page's browser through get.
 */
package com.velmetia.platform.marketplace.client.web.account;

import com.velmetia.platform.marketplace.client.web.AppHandler;
import com.velmetia.platform.marketplace.client.web.BrowserHandler;
import com.velmetia.platform.marketplace.client.web.BrowserUtil;
import com.velmetia.platform.marketplace.client.web.PageModel;
import com.velmetia.platform.marketplace.client.web.PageViewer;

import org.eclipse.swt.browser.Browser;

public class AccountAppHandler extends AppHandler {

    private BrowserHandler browserHandler;

    public AccountAppHandler(BrowserHandler browserHandler, PageViewer pageViewer, LoginHandler loginHandler) {
        // The browser comes from the given BrowserHandler, which is also kept for
        // getBrowserHandler.
        super(browserHandler.getBrowser(), pageViewer);
        this.browserHandler = browserHandler;
    }

    protected void registerActionListeners() {
        // If LoginAction returns false, for example because the page passed other than one
        // argument, the window stays open and false is returned to the caller.
        registerActionListener("pluginSignIn", new ActionListener() {

            @Override
            public boolean actionPerformed(String name, Object[] parameters) {
                LoginAction loginAction = new LoginAction();
                boolean loginSuccess = loginAction.actionPerformed(name, parameters);
                if (loginSuccess) {
                    closeAccountAppWindow();
                }
                return loginSuccess;
            }
        });
        // Handled exactly like pluginSignIn.
        registerActionListener("pluginSignUp", new ActionListener() {

            @Override
            public boolean actionPerformed(String name, Object[] parameters) {
                LoginAction loginAction = new LoginAction();
                boolean loginSuccess = loginAction.actionPerformed(name, parameters);
                if (loginSuccess) {
                    closeAccountAppWindow();
                }
                return loginSuccess;
            }
        });

        registerActionListener("pluginCloseBrowser", new ActionListener() {

            @Override
            public boolean actionPerformed(String name, Object[] arguments) {
                // Always reports the action as handled.
                closeAccountAppWindow();
                return true;
            }
        });
    }

    /**
     * Reads the instance stored on the model's browser under this class as key.
     */
    static AccountAppHandler get(PageModel model) {
        Browser browser = model.getBrowser();
        return BrowserUtil.getData(browser, AccountAppHandler.class);
    }

    public BrowserHandler getBrowserHandler() {
        return browserHandler;
    }

}
