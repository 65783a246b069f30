/*
 * Action listener that logs the plugin in with a token string sent by a web page: it stores the
 * token, authenticates the REST client and reports the login to AccountManager when the user is
 * new.
 */
package com.velmetia.platform.marketplace.client.web.account;

import com.velmetia.platform.marketplace.client.MarketplaceClient;
import com.velmetia.platform.marketplace.client.MarketplaceClientPlugin;
import com.velmetia.platform.marketplace.client.account.AccountManager;
import com.velmetia.platform.marketplace.client.model.accounts.User;
import com.velmetia.platform.marketplace.client.rest.RestClient;
import com.velmetia.platform.marketplace.client.web.AppHandler;

import java.io.IOException;

import org.eclipse.core.runtime.CoreException;

public class LoginAction implements AppHandler.ActionListener {

    /**
     * Passed on to AccountManager.loggedIn; the no-argument constructor sets it to true.
     */
    private boolean updateWizard;

    public LoginAction() {
        updateWizard = true;
    }

    public LoginAction(boolean updateWizard) {
        this.updateWizard = updateWizard;
    }

    public boolean actionPerformed(String name, Object[] parameters) {
        // Exactly one parameter, the token, is expected; anything else is reported as not handled.
        if (parameters.length != 1) {
            return false;
        }
        if (MarketplaceClient.get().isAccountLoggedIn()) {
            MarketplaceClientPlugin.showError("You are already logged in.");
            // Being already logged in counts as handled, after an error is shown.
            return true;
        }
        String tokenSeriesId = parameters[0] == null ? null : String.valueOf(parameters[0]);
        if (tokenSeriesId != null && !"".equals(tokenSeriesId)) {
            try {
                // The token is stored before authenticate and getAuthenticatedUser are called.
                AccountManager.get().setToken(tokenSeriesId);
                RestClient restClient = MarketplaceClientPlugin.getDefault().getRestClient();
                restClient.authenticate();
                User user = restClient.getAuthenticatedUser();
                // Example: a stored account with uuid A and an authenticated user with uuid B
                // report a login; the same uuid A, or a user without a uuid, reports nothing.
                if (AccountManager.get().getAccount() == null
                        || (user != null && user.getUuid() != null && !user.getUuid().equals(AccountManager.get().getAccount().getUuid()))) {
                    // Only report the login if there was no account or the
                    // user has changed
                    AccountManager.get().loggedIn(user, updateWizard);
                }
            } catch (CoreException | IOException ex) {
                // The token is dropped and the failure logged; false keeps the account window open.
                AccountManager.get().setToken(null);
                MarketplaceClientPlugin.logError(ex);
                return false;
            }
            return true;
        } else {
            return false;
        }
    }
}
