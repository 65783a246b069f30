/*
 * Bundle activator, and also the ApplicationInterface that the launcher's request code calls back.
 * start registers a theme-change handler and schedules the startup jobs, and stop cancels the
 * server check and drops the bundle context. Settings are Java system properties named
 * velmetia.marketplace. followed by the setting, each with a default, and they are read again on
 * every call. The plug-in lazily holds one REST client, handed out only while the server accepts a
 * connection, and one browser engine. It also holds the checkout map and static helpers for
 * logging and error dialogs.
 */
package com.velmetia.platform.marketplace.client;

import com.teamdev.jxbrowser.engine.Engine;
import com.velmetia.platform.marketplace.client.account.CheckServerAvailabilityJob;
import com.velmetia.platform.marketplace.client.account.CloseBrokenBrowsersJob;
import com.velmetia.platform.marketplace.client.account.RestoreLoginJob;
import com.velmetia.platform.marketplace.client.requests.MarketplaceRequestFactory;
import com.velmetia.platform.marketplace.client.rest.RestClient;

import de.yatta.eclipse.launcher.ApplicationInterface;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.logging.Level;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.e4.ui.css.swt.theme.IThemeEngine;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;
import org.osgi.service.event.EventAdmin;
import org.osgi.service.event.EventConstants;
import org.osgi.service.event.EventHandler;

/**
 * The plug-in's activator. Its settings are Java system properties (eclipse.ini or the start command).
 */
public class MarketplaceClientPlugin extends AbstractUIPlugin implements ApplicationInterface {

	public static final String PLUGIN_ID = "com.velmetia.platform.marketplace.client";

	/**
	 * setting("debug", ...) reads the property velmetia.marketplace.debug.
	 */
	private static final String SETTING_PREFIX = "velmetia.marketplace.";
	private static final String DEFAULT_FRONTEND_URL = "https://marketplace.vendor.example";
	/**
	 * This bounds the connect probe in getRestClient, so an unreachable server costs at most two
	 * seconds per call.
	 */
	private static final int SERVER_CHECK_TIMEOUT_MS = 2000;

	/**
	 * Set by the constructor; the static helpers logError and showError go through it, so an
	 * instance must exist before they are called.
	 */
	private static MarketplaceClientPlugin plugin;

	private final Map<String, Object> solutionIdToRequest = new HashMap<>();
	private BundleContext context;
	private RestClient restClient;
	private Engine browserEngine;
	private boolean sessionLoggedIn;

	public MarketplaceClientPlugin() {
		// Each new instance replaces the static default; the tests construct one when none exists.
		plugin = this;
	}

	public static MarketplaceClientPlugin getDefault() {
		return plugin;
	}

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// The context must be stored before registerEventHandler below, which uses it.
		this.context = context;
		registerEventHandler(new ThemeHandler(), new String[] { IThemeEngine.Events.THEME_CHANGED });
		new CloseBrokenBrowsersJob().schedule();
		new RestoreLoginJob().schedule();
		CheckServerAvailabilityJob.get().schedule();
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		// The server check is cancelled while the context is still set; after this, getEventAdmin
		// and registerEventHandler cannot be used.
		CheckServerAvailabilityJob.get().cancel();
		this.context = null;
		super.stop(context);
	}

	private static String setting(String name, String defaultValue) {
		// The property is read on every call, so a change at runtime applies to the next call; the
		// tests rely on this to point the server URL at a stub.
		return System.getProperty(SETTING_PREFIX + name, defaultValue);
	}

	/** The environment name, e.g. production or staging. */
	public String getEnvironment() {
		return setting("environment", "production");
	}

	/** The marketplace server's base URL, ending with a slash. */
	@Override
	public String getServerUrl() {
		return setting("serverUrl", DEFAULT_FRONTEND_URL + "/");
	}

	/** The marketplace web frontend's URL, without a trailing slash. */
	public String getFrontendUrl() {
		return setting("frontendUrl", DEFAULT_FRONTEND_URL);
	}

	public String getAccountUrl() {
		return setting("accountUrl", DEFAULT_FRONTEND_URL + "/account");
	}

	/** The sign-in page of the sandbox access, or null when there is no sandbox. */
	public String getSandboxAccessUrl() {
		return setting("sandboxAccessUrl", null);
	}

	/** The environment the sandbox access session is stored under, or null when there is no sandbox. */
	public String getSandboxAccessEnvironment() {
		// The sandbox environment exists only when the sandbox URL is set; with the URL set and no
		// environment property, the result is "sandbox".
		return getSandboxAccessUrl() == null ? null : setting("sandboxAccessEnvironment", "sandbox");
	}

	public boolean isDebug() {
		// Any value other than "true", in any case, gives false.
		return Boolean.parseBoolean(setting("debug", "false"));
	}

	/**
	 * Returns the client of the marketplace server, or null while the server cannot be reached.
	 */
	public synchronized RestClient getRestClient() {
		// Without an explicit port, https uses 443 and any other scheme uses 80; a URL with :5000
		// probes port 5000.
		URI server = URI.create(getServerUrl());
		int port = server.getPort() != -1 ? server.getPort() : "https".equals(server.getScheme()) ? 443 : 80;
		// A short probe connection is made on every call and closed at once; the client itself is
		// created only once.
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress(server.getHost(), port), SERVER_CHECK_TIMEOUT_MS);
		} catch (IOException | IllegalArgumentException e) {
			return null;
		}
		// The client is created on the first reachable call and kept afterwards, even if later
		// probes fail.
		if (restClient == null) {
			restClient = new RestClient(new MarketplaceRequestFactory(this));
		}
		return restClient;
	}

	public EventAdmin getEventAdmin() {
		// The service is looked up on every call, so this works only while the bundle is started.
		return context.getService(context.getServiceReference(EventAdmin.class));
	}

	public ServiceRegistration<EventHandler> registerEventHandler(EventHandler handler, String[] topics) {
		Dictionary<String, Object> properties = new Hashtable<>();
		// EventAdmin delivers to this handler only the events whose topic is in this array.
		properties.put(EventConstants.EVENT_TOPIC, topics);
		return context.registerService(EventHandler.class, handler, properties);
	}

	public synchronized Engine getBrowserEngine() {
		if (browserEngine == null) {
			// There is one engine per plug-in instance, and BrowserDialog creates each of its
			// browsers from it.
			browserEngine = Engine.newInstance();
		}
		return browserEngine;
	}

	/** The product (solutionId) and environment the checkout editor shows. */
	public Map<String, Object> getSolutionIdToRequest() {
		return solutionIdToRequest;
	}

	@Override
	protected void initializeImageRegistry(ImageRegistry registry) {
		// Both small avatar keys point to the same image.
		registry.put("NOBODY_AVATAR_SMALL", imageDescriptorFromPlugin(PLUGIN_ID, "icons/avatar_small.png"));
		registry.put("ANONYMOUS_AVATAR_SMALL", imageDescriptorFromPlugin(PLUGIN_ID, "icons/avatar_small.png"));
		registry.put("ANONYMOUS_AVATAR", imageDescriptorFromPlugin(PLUGIN_ID, "icons/avatar.png"));
	}

	@Override
	public void storeSessionLoggedIn(boolean loggedIn) {
		sessionLoggedIn = loggedIn;
	}

	@Override
	public void log(Level level, String message) {
		// SEVERE and above map to ERROR, WARNING up to SEVERE maps to WARNING, and everything
		// lower, such as INFO or FINE, maps to INFO.
		int severity = level.intValue() >= Level.SEVERE.intValue() ? IStatus.ERROR
				: level.intValue() >= Level.WARNING.intValue() ? IStatus.WARNING : IStatus.INFO;
		getLog().log(new Status(severity, PLUGIN_ID, message));
	}

	public static void logError(IStatus status) {
		plugin.getLog().log(status);
	}

	public static void logError(Throwable throwable) {
		// String.valueOf turns a null message into the text "null" instead of failing.
		logError(new Status(IStatus.ERROR, PLUGIN_ID, String.valueOf(throwable.getMessage()), throwable));
	}

	public static void showError(Throwable throwable) {
		logError(throwable);
		showError(String.valueOf(throwable.getMessage()));
	}

	public static void showError(String message) {
		Display display = Display.getDefault();
		// The dialog opens later on the UI thread, so callers on any thread return at once; the
		// active shell may be null then, and the dialog then has no parent.
		display.asyncExec(() -> MessageDialog.openError(display.getActiveShell(), "Marketplace", message));
	}
}
