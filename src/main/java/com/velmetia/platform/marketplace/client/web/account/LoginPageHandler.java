/*
 * Page handler that fills the email and password inputs of a login page from credentials kept by
 * the LoginHandler when the page is entered. It acts only when the password field is empty and
 * both a username and a stored password can be found.
 */
package com.velmetia.platform.marketplace.client.web.account;

import com.velmetia.platform.marketplace.client.web.AbstractPageHandler;
import com.velmetia.platform.marketplace.client.web.FormInput;
import com.velmetia.platform.marketplace.client.web.PageModel;

public class LoginPageHandler extends AbstractPageHandler.ByPath {

    private LoginHandler loginHandler;

    public LoginPageHandler(String pageId, LoginHandler loginHandler) {
        super(pageId);
        this.loginHandler = loginHandler;
    }

    public void onEntry(PageModel model) {
        restoreCredentials(model);
    }

    /**
     * Does nothing when either input is missing, when a password is already typed, or when no
     * LoginHandler was given.
     */
    private void restoreCredentials(PageModel model) {
        FormInput email = model.getFormInputByName("email");
        FormInput pwd = model.getFormInputByName("password");
        if (email == null || pwd == null) {
            return;
        }
        String username = email.getValue();
        String password = pwd.getValue();
        if (PageModel.isNull(password) || ("".equals(password))) {
            if (loginHandler != null) {
                // Example: the email field holds user1 and the password is empty, so
                // restorePassword(user1) is asked. With an empty email field, the username from
                // restoreUsername is used instead.
                String user = username;
                if (PageModel.isNull(user) || ("".equals(user))) {
                    user = loginHandler.restoreUsername();
                }
                if (!PageModel.isNull(user) && !"".equals(user)) {
                    String pass = loginHandler.restorePassword(user);
                    if (pass != null && !"".equals(pass)) {
                        // Only restore the password and username if there is both password and username.
                        restoreCredentials(user, pass, model);
                    }
                }
            }
        }
    }

    /**
     * Looks the inputs up again and writes both values only if both still exist.
     */
    private void restoreCredentials(String user, String pass, PageModel model) {
        FormInput userInput = model.getFormInputByName("email");
        FormInput passInput = model.getFormInputByName("password");
        if (userInput != null && passInput != null) {
            model.setFormValue(userInput, user);
            model.setFormValue(passInput, pass);
        }
    }
}
