/*
 * Binds a browser to an SWT view inside a container and watches each finished navigation for the
 * end of sign-in. create wires up the view, the error and theme handlers and a NavigationFinished
 * listener, and then loads the first URL. When completeSignIn sees the completion path, it reads
 * the token and starts a background job. That job fetches the session from the container's
 * frontend URL, stores it under either the sandbox or the regular environment, and then asks the
 * container to close on its display thread.
 */
package com.velmetia.platform.browser;

import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.navigation.event.NavigationFinished;
import com.teamdev.jxbrowser.view.swt.BrowserView;
import com.velmetia.platform.marketplace.client.HandlerType;
import com.velmetia.platform.marketplace.client.MarketplaceClientErrorHandler;
import com.velmetia.platform.marketplace.client.MarketplaceClientPlugin;
import com.velmetia.platform.marketplace.client.account.AccountManager;
import com.velmetia.platform.marketplace.client.model.js.Session;
import com.velmetia.platform.marketplace.client.requests.MarketplaceRequestFactory;
import com.velmetia.platform.marketplace.client.sandbox.SandboxTester;

import de.yatta.eclipse.launcher.utils.HttpUtils;

import java.io.IOException;
import java.util.Optional;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Composite;

/**
 * Shows pages in a browser inside a container (the checkout editor or a dialog).
 * <p>
 * A sign-in page hands its token over by navigating to {@value #SIGN_IN_COMPLETE}?token=&lt;token&gt;; the session of that
 * token is then stored and the container closed.
 * </p>
 */
public class BrowserHandler {

	/**
	 * The marker is searched with a trailing "?" anywhere in the URL, so a completion without a
	 * query string is ignored.
	 */
	static final String SIGN_IN_COMPLETE = "/signin/complete";

	private final Browser browser;
	private final BrowserView browserView;
	private final IBrowserContainer container;

	private BrowserHandler(Browser browser, BrowserView browserView, IBrowserContainer container) {
		this.browser = browser;
		this.browserView = browserView;
		this.container = container;
	}

	public static BrowserHandler create(Browser browser, IBrowserContainer container, Composite parent, String url) {
		BrowserView view = new BrowserView(parent, browser);
		BrowserHandler handler = new BrowserHandler(browser, view, container);
		// The handlers are registered before the first load, so they also apply to the first page.
		new ErrorHandler(handler).registerErrorHandler();
		new ThemeEventHandler(handler).registerAsEventHandler();
		// The check runs after every finished navigation, and most calls return at once because
		// the marker is absent.
		browser.navigation().on(NavigationFinished.class, event -> handler.completeSignIn());
		handler.loadUrl(url);
		return handler;
	}

	/**
	 * Shows the checkout editor, opening it if needed.
	 */
	public static BrowserHandler show() {
		return BrowserPart.show().getBrowserHandler();
	}

	public Browser getBrowser() {
		return browser;
	}

	public BrowserView getBrowserView() {
		return browserView;
	}

	public void loadUrl(String url) {
		browser.navigation().loadUrl(url);
	}

	public boolean isEditor() {
		return container instanceof BrowserPart;
	}

	public void updateHeight(double height) {
		container.updateHeight(height);
	}

	public void addDisposeListener(DisposeListener listener) {
		browserView.addDisposeListener(listener);
	}

	private void completeSignIn() {
		String url = browser.url();
		// For a URL ending in /signin/complete?token=abc, query is the index of the slash that
		// starts /signin.
		int query = url.indexOf(SIGN_IN_COMPLETE + "?");
		if (query < 0) {
			return;
		}
		// Skipping the marker's length plus one for the "?" leaves "token=abc", which is parsed as
		// a form; the token is null when that key is absent.
		String token = HttpUtils.fromFormUrlEncoded(url.substring(query + SIGN_IN_COMPLETE.length() + 1)).get("token");
		// Only a dialog opened for LOGIN_SANDBOX stores its session as a sandbox session; the
		// editor and the other dialogs store it in the regular environment. Both values are read
		// before the job starts, so the job works with plain values.
		boolean sandbox = container instanceof BrowserDialog
				&& ((BrowserDialog) container).getHandlerType() == HandlerType.LOGIN_SANDBOX;
		String frontendUrl = container.getFrontendUrl();
		// The network request and the storing run in a Job, so the navigation callback returns
		// without waiting for them.
		Job job = new Job("Complete sign in") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				MarketplaceClientPlugin plugin = MarketplaceClientPlugin.getDefault();
				try {
					Session session = new MarketplaceRequestFactory(plugin).createGetSessionRequest(frontendUrl, token)
							.execute();
					if (sandbox) {
						// The sandbox session is saved under the sandbox access environment, and
						// then SandboxTester is re-evaluated.
						AccountManager.get().saveSession(Optional.of(session), plugin.getSandboxAccessEnvironment());
						SandboxTester.reevaluate();
					} else {
						AccountManager.get().setSession(session, plugin.getEnvironment());
					}
				} catch (IOException e) {
					// On failure the user sees a generic error, but the container is still closed
					// below.
					MarketplaceClientErrorHandler.logError("Unable to complete the sign in.", e);
					MarketplaceClientErrorHandler.showGenericErrorDialog();
				}
				// closeBrowser touches SWT widgets, so it is posted to the view's display thread
				// instead of running on the job's thread.
				browserView.getDisplay().asyncExec(container::closeBrowser);
				// The job always reports OK, because failures are logged and shown above rather
				// than returned through the job status.
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}
}
