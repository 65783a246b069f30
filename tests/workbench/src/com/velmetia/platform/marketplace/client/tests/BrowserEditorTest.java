/*
 * Drives the browser editor through workbench commands and its address bar, and checks the URLs it
 * ends on: the checkout product page, a typed address, the error pages shown for a refused
 * connection and a refused proxy, and the change of the error page when the workbench theme
 * changes. Pages load asynchronously, so every check polls with Workbench.waitFor, and widget
 * access goes through Workbench.ui.
 */
package com.velmetia.platform.marketplace.client.tests;

import static org.junit.Assert.assertTrue;

import com.velmetia.platform.browser.BrowserPart;
import com.velmetia.platform.marketplace.client.MarketplaceClientPlugin;
import com.velmetia.platform.marketplace.client.commands.OpenCheckoutCommand;
import com.velmetia.platform.marketplace.client.commands.OpenChromiumBrowserCommand;

import java.net.ServerSocket;

import org.eclipse.e4.ui.css.swt.theme.IThemeEngine;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.After;
import org.junit.Test;

public class BrowserEditorTest {

	/**
	 * Runs after each test and closes every editor without saving. editor() takes the first editor
	 * with the browser part's ID, so a leftover editor would be found instead of the new one.
	 */
	@After
	public void closeEditors() {
		Workbench.ui(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false));
	}

	/**
	 * Polls until an editor with BrowserPart.ID is open and returns the first one. getEditor(true)
	 * restores the part if it is only a reference, and a null result keeps waitFor polling.
	 */
	private static BrowserPart editor() throws InterruptedException {
		return Workbench.waitFor("the checkout editor is shown", () -> Workbench.ui(() -> {
			IEditorReference[] editors = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findEditors(null,
					BrowserPart.ID, IWorkbenchPage.MATCH_ID);
			return editors.length == 0 ? null : (BrowserPart) editors[0].getEditor(true);
		}), part -> part != null);
	}

	/**
	 * Returns the whole URL once it contains urlPart, so callers can check more of it, for example
	 * its file: scheme.
	 */
	private static String waitForUrl(BrowserPart part, String urlPart) throws InterruptedException {
		return Workbench.waitFor("the editor shows " + urlPart, () -> part.getBrowserHandler().getBrowser().url(),
				url -> url.contains(urlPart));
	}

	/** Types the address into the editor's address bar and presses Enter. */
	private static void type(BrowserPart part, String address) {
		Workbench.ui(() -> {
			// The address bar is taken to be the Text among the siblings of the browser view. If
			// there are several, the last one wins.
			Text addressBar = null;
			for (Control child : part.getBrowserHandler().getBrowserView().getParent().getChildren()) {
				addressBar = child instanceof Text ? (Text) child : addressBar;
			}
			addressBar.setText(address);
			// A Traverse event with TRAVERSE_RETURN is what a press of Enter raises, so the bar's
			// listeners load the address as they would for the user.
			Event enter = new Event();
			enter.detail = SWT.TRAVERSE_RETURN;
			addressBar.notifyListeners(SWT.Traverse, enter);
			// Workbench.ui takes a Callable, so the block returns null.
			return null;
		});
	}

	/**
	 * Opens a browser editor through the command that shows one with an address bar, and waits for
	 * it.
	 */
	private static BrowserPart addressBarEditor() throws InterruptedException {
		Workbench.execute(OpenChromiumBrowserCommand.COMMAND_ID);
		return editor();
	}

	/**
	 * Binding port 0 lets the system pick a free port. The socket closes on return, so nothing
	 * listens there and a connection to it is refused.
	 */
	private static int closedPort() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	private static String unreachableAddress() throws Exception {
		return "http://127.0.0.1:" + closedPort() + "/";
	}

	@Test
	public void checkoutCommandShowsTheProductPage() throws Exception {
		Workbench.execute(OpenCheckoutCommand.COMMAND_ID);
		BrowserPart part = editor();
		// The checkout command lands on this product page of the frontend. Its text is then read
		// from the browser widget inside the view, on the UI thread.
		waitForUrl(part, MarketplaceClientPlugin.getDefault().getFrontendUrl() + "/product/de.yatta.umllab/live");
		Workbench.waitFor("the product page is shown", () -> Workbench.ui(() -> Workbench.browserIn(part.getBrowserHandler()
				.getBrowserView()).getText()), text -> text.contains("<h1>de.yatta.umllab</h1>"));
	}

	@Test
	public void addressBarLoadsTheTypedUrl() throws Exception {
		BrowserPart part = addressBarEditor();
		String typed = MarketplaceClientPlugin.getDefault().getFrontendUrl() + "/product/typed/live";
		type(part, typed);
		waitForUrl(part, typed);
	}

	@Test
	public void unreachableAddressShowsTheErrorPageOfTheEditorAndAProxyFailureThe407Page() throws Exception {
		BrowserPart part = addressBarEditor();
		type(part, unreachableAddress());
		// A refused direct connection is expected to show the light 404 error page.
		waitForUrl(part, "pages/error_editor-view_win-light_404.html");

		// The proxy properties point the JVM at a port with no listener, and the test expects the
		// 407 page for that. They are cleared in finally so later tests connect directly again.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(closedPort()));
		try {
			type(part, "http://marketplace.vendor.example/");
			waitForUrl(part, "pages/error_editor-view_win-light_407.html");
		} finally {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}

	@Test
	public void switchingTheThemeReloadsTheErrorPageInTheOtherTheme() throws Exception {
		BrowserPart part = addressBarEditor();
		type(part, unreachableAddress());
		waitForUrl(part, "pages/error_editor-view_win-light_404.html");

		IThemeEngine themes = Workbench.ui(() -> PlatformUI.getWorkbench().getService(IThemeEngine.class));
		// The active theme is remembered so finally can restore it, letting later tests that wait
		// for the light page still match.
		String lightTheme = Workbench.ui(() -> themes.getActiveTheme().getId());
		Workbench.ui(() -> {
			themes.setTheme("org.eclipse.e4.ui.css.theme.e4_dark", false);
			return null;
		});
		try {
			// The page already shown is expected to switch to the dark variant with no new
			// navigation. After that, a fresh refused load must also get the dark page, from a
			// local file: URL.
			waitForUrl(part, "pages/error_editor-view_win-dark_404.html");
			type(part, unreachableAddress());
			assertTrue(waitForUrl(part, "error_editor-view_win-dark_404.html").startsWith("file:"));
		} finally {
			Workbench.ui(() -> {
				themes.setTheme(lightTheme, false);
				return null;
			});
		}
	}
}
