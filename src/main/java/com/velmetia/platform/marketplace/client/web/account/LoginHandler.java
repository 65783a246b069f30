/*
 * Callbacks the login pages use to report login, logout and cancel, and to save and restore stored
 * credentials.
 */
package com.velmetia.platform.marketplace.client.web.account;

public interface LoginHandler {

    void onLogin(String user, String password);

    void onLoginAcceptNewTerms(String user, String password);

    void onLogout();

    void onCancel();

    void saveCredentials(String username, String password);

    String restoreUsername();

    String restorePassword(String username);
}
