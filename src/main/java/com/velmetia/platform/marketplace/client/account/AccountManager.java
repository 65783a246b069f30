/*
 * Holds the signed-in marketplace session for the running client and keeps an encrypted copy in
 * user preferences, under one node per environment name. Sign-in goes through setToken and then
 * loggedIn, which builds a Session from the user's email and the kept token. setSession stores the
 * value in memory, writes or removes the stored copy, then posts logged-out, logged-in and
 * session-changed events and asks AccountTester to reevaluate command state. restoreSession reads
 * the stored copy back, and signOut clears the session before telling the server. A single shared
 * instance, reached through get(), also carries the server-connection flag that the availability
 * job sets.
 */
package com.velmetia.platform.marketplace.client.account;

import com.google.gson.Gson;
import com.velmetia.platform.browser.BrowserDialog;
import com.velmetia.platform.marketplace.client.CheckoutEnvironment;
import com.velmetia.platform.marketplace.client.ExternalBrowser;
import com.velmetia.platform.marketplace.client.HandlerType;
import com.velmetia.platform.marketplace.client.MarketplaceClientErrorHandler;
import com.velmetia.platform.marketplace.client.MarketplaceClientPlugin;
import com.velmetia.platform.marketplace.client.model.accounts.Account;
import com.velmetia.platform.marketplace.client.model.accounts.User;
import com.velmetia.platform.marketplace.client.model.js.Session;
import com.velmetia.platform.marketplace.client.rest.RestClient;

import de.yatta.eclipse.launcher.utils.AccountPass;
import de.yatta.eclipse.launcher.utils.Commons;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.prefs.Preferences;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PartInitException;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventAdmin;

public class AccountManager {

	/**
	 * Preferences path under the user root; each environment gets its own child node below it,
	 * named in upper case.
	 */
	private static final String STORAGE_PATH = "de/yatta/marketplace";
	private static final String STORAGE_KEY = "session";

	/**
	 * Created lazily by get(); the constructor calls MarketplaceClientPlugin.getDefault(), so the
	 * plugin must be available on the first call.
	 */
	private static AccountManager instance;

	/**
	 * Synchronized so that concurrent first calls from jobs and the UI thread still create only
	 * one instance.
	 */
	public static synchronized AccountManager get() {
		if (instance == null) {
			instance = new AccountManager();
		}

		return instance;
	}

	private EventAdmin eventAdmin;
	private Gson gson;

	/**
	 * Starts true and changes only through setHasServerConnection; AccountTester reads it for the
	 * hasServerConnection property.
	 */
	private boolean hasServerConnection = true;
	/**
	 * Null means signed out: every session getter below wraps it in Optional, and isSignedIn tests
	 * only this field.
	 */
	private Session session;
	/**
	 * Kept apart from the session; loggedIn copies it into the new Session, so setToken must run
	 * before loggedIn, or the session gets a null token.
	 */
	private String authenticationToken;
	private Account account;
	private AccountModel accountModel;

	protected AccountManager() {
		eventAdmin = MarketplaceClientPlugin.getDefault().getEventAdmin();
		gson = new Gson();
	}

	public void setHasServerConnection(boolean connected) {
		hasServerConnection = connected;
	}

	public boolean hasServerConnection() {
		return hasServerConnection;
	}

	/**
	 * Returns the current account session.
	 */
	public Optional<Session> getSession() {
		return Optional.ofNullable(session);
	}

	/**
	 * Returns whether the user is signed in or not.
	 */
	public boolean isSignedIn() {
		return getSession().isPresent();
	}

	/**
	 * Returns the account email.
	 */
	public Optional<String> getEmail() {
		return getSession().map(Session::getEmail);
	}

	/**
	 * Returns the account token.
	 */
	public Optional<String> getToken() {
		return getSession().map(Session::getToken);
	}

	/**
	 * Returns whether the account is disabled or not.
	 */
	public Optional<Boolean> isDisabled() {
		return getSession().map(Session::isDisabled);
	}

	/**
	 * Restores the account session, if one is stored.
	 */
	public void restoreSession(String environmentName) {
		// When nothing is stored, the in-memory session is left as it is; a stored one replaces it
		// and is written back, which also fires the login events.
		Session session = loadSession(environmentName);
		if (session != null) {
			setSession(session, environmentName);
		}

		// Reevaluate even if no session was restored, so commands get their
		// initial state.
		AccountTester.reevaluate();
	}

	public Session loadSession(String environmentName) {
		Preferences userRoot = Preferences.userRoot();
		// Upper-casing makes names that differ only in case, such as "prod" and "PROD", share one
		// node; a null environment name fails here.
		Preferences accountNode = userRoot.node(STORAGE_PATH).node(environmentName.toUpperCase());

		String encryptedSession = accountNode.get(STORAGE_KEY, null);
		// A missing key returns null, which restoreSession treats as no session; malformed JSON
		// makes Gson throw to the caller.
		if (encryptedSession != null) {
			String serializedSession = Commons.decryptString(encryptedSession, AccountPass.getAccountPass());
			return gson.fromJson(serializedSession, Session.class);
		}

		return null;
	}

	/**
	 * Sets the account session.
	 */
	public void setSession(Session session, String environmentName) {
		setSession(session, null, environmentName);
	}

	/**
	 * Sets the account session, from a known sender.
	 */
	public void setSession(Session session, Object source, String environmentName) {
		// Read before the field is overwritten, so sessionChanged can compare the old and new
		// email.
		Optional<Session> oldSession = getSession();
		Optional<Session> newSession = Optional.ofNullable(session);

		this.session = session;

		// Storage and events follow even when nothing changed: signing out while already signed
		// out removes the key again and still posts a session-changed event.
		saveSession(newSession, environmentName);

		sessionChanged(oldSession, newSession, source);
	}

	public void saveSession(Optional<Session> session, String environmentName) {
		Preferences userRoot = Preferences.userRoot();
		Preferences accountNode = userRoot.node(STORAGE_PATH).node(environmentName.toUpperCase());

		// An empty Optional removes the stored key instead of writing an empty value.
		if (session.isPresent()) {
			String serializedSession = gson.toJson(session.get());
			String encryptedSession = Commons.encrypt(serializedSession, AccountPass.getAccountPass());
			accountNode.put(STORAGE_KEY, encryptedSession);
		} else {
			accountNode.remove(STORAGE_KEY);
		}
	}

	private void sessionChanged(Optional<Session> oldSession, Optional<Session> newSession, Object source) {
		Optional<String> oldEmail = oldSession.map(Session::getEmail);
		Optional<String> newEmail = newSession.map(Session::getEmail);

		emailChanged(oldEmail, newEmail);

		// Send new session object
		Map<String, Object> params = new HashMap<>();
		// The event always carries both keys, with a null session on sign-out.
		params.put("session", newSession.orElse(null));
		params.put("source", source);
		postEvent("de/yatta/platform/marketplace/client/session/changed", params);

		// Reevaluate auth commands
		AccountTester.reevaluate();
	}

	/**
	 * Switching accounts posts loggedOut for the old email with newEmail set, then loggedIn for
	 * the new one. Example: a@x to b@x gives loggedOut{email=a@x, newEmail=b@x} and then
	 * loggedIn{email=b@x}. A first sign-in posts only loggedIn, and a sign-out posts only
	 * loggedOut with a null newEmail.
	 */
	private void emailChanged(Optional<String> oldEmail, Optional<String> newEmail) {
		if (oldEmail.isPresent()) {
			Map<String, String> params = new HashMap<>();
			params.put("email", oldEmail.orElse(null));
			params.put("newEmail", newEmail.orElse(null));
			postEvent("de/yatta/platform/marketplace/client/account/loggedOut", params);
		}

		if (newEmail.isPresent()) {
			Map<String, String> params = new HashMap<>();
			params.put("email", newEmail.orElse(null));
			postEvent("de/yatta/platform/marketplace/client/account/loggedIn", params);
		}
	}

	private void postEvent(String topic, Map<String, ?> params) {
		// EventAdmin.postEvent delivers asynchronously, so handlers run after this method has
		// returned.
		eventAdmin.postEvent(new Event(topic, params));
	}

	/**
	 * Signs out the current account session.
	 */
	public void signOut() {
		// The token is read before the session is cleared, because getToken is empty afterwards;
		// the local sign-out is already done if the server call then throws.
		Optional<String> token = getToken();
		setSession(null, MarketplaceClientPlugin.getDefault().getEnvironment());
		if (token.isPresent()) {
			RestClient client = MarketplaceClientPlugin.getDefault().getRestClient();
			client.signOut(token.get());
		}
	}

	/**
	 * Opens the login dialog.
	 */
	public void showSignInPage(Display display, String productId, CheckoutEnvironment environment) {
		BrowserDialog.showDialog(display, HandlerType.LOGIN, productId, environment);
	}

	/**
	 * The id of the browser that shows the account pages.
	 */
	public static String getAuthBrowserId() {
		return "com.velmetia.platform.marketplace.client.account";
	}

	/**
	 * Keeps the token that {@link RestClient#authenticate()} exchanges.
	 */
	public void setToken(String token) {
		authenticationToken = token;
	}

	public String getAuthenticationToken() {
		return authenticationToken;
	}

	/**
	 * Records the signed-in account and sets its session.
	 */
	public void loggedIn(User user, boolean updateWizard) {
		account = user;
		accountModel = new AccountModel(user);
		// The session is stored under the node of the plugin's current environment.
		setSession(new Session(user.getEmail(), authenticationToken), MarketplaceClientPlugin.getDefault().getEnvironment());
	}

	/**
	 * Returns the signed-in account, or null when signed out.
	 */
	public Account getAccount() {
		// signOut leaves account and accountModel set, so both getters are gated on the session
		// instead.
		return isSignedIn() ? account : null;
	}

	public AccountModel getAccountModel() {
		return isSignedIn() ? accountModel : null;
	}

	public void logout(boolean updateWizard) throws CoreException {
		signOut();
	}

	public void logout(Display display, boolean updateWizard) throws CoreException {
		signOut();
	}

	/**
	 * Asks the server whether the account has a password; null when unknown.
	 */
	public Boolean updateHasCredentials() {
		// Null means unknown, either because there is no REST client or because an IOException was
		// logged; a successful answer is also copied into the account model while signed in.
		RestClient client = MarketplaceClientPlugin.getDefault().getRestClient();
		if (client == null) {
			return null;
		}
		try {
			Boolean hasCredentials = client.hasCredentials();
			if (getAccountModel() != null) {
				getAccountModel().setHasCredentials(hasCredentials);
			}
			return hasCredentials;
		} catch (IOException e) {
			MarketplaceClientErrorHandler.logError("Unable to check the account's credentials.", e);
			return null;
		}
	}

	public void showChangePasswordPage(Display display) throws PartInitException, MalformedURLException {
		ExternalBrowser.open(MarketplaceClientPlugin.getDefault().getAccountUrl());
	}

	public void showConfigurationPage(Display display) throws PartInitException, MalformedURLException {
		ExternalBrowser.open(MarketplaceClientPlugin.getDefault().getAccountUrl());
	}

	public void showRegisterPage(Display display) throws PartInitException, MalformedURLException {
		ExternalBrowser.open(MarketplaceClientPlugin.getDefault().getAccountUrl());
	}

}
