/*
 * Swaps the engine's built-in error page for a bundled, themed HTML page whenever a navigation
 * ends in an error. registerErrorHandler hooks NavigationFinished on the handler's browser, so the
 * browser must already exist. The listener blanks the frame, then loadErrorPage picks a 404 or 407
 * page from the error name, editor or dialogue mode and the current theme, resizes the container
 * and loads the page from the plugin bundle.
 */
package com.velmetia.platform.browser;

import com.teamdev.jxbrowser.navigation.Navigation;
import com.teamdev.jxbrowser.navigation.event.NavigationFinished;
import com.teamdev.jxbrowser.net.NetError;
import com.velmetia.platform.marketplace.client.MarketplaceClientErrorHandler;
import com.velmetia.platform.marketplace.client.MarketplaceClientPlugin;
import com.velmetia.platform.marketplace.client.ThemeHandler;

import java.io.IOException;
import java.net.URL;
import java.util.Base64;

import org.eclipse.core.runtime.FileLocator;

class ErrorHandler {

	// dimensions for the error page dialogue. This is used to set the height of the browser control only
	private static final float ERROR_PAGE_DIALOGUE_HEIGHT_404 = 214f;
	private static final float ERROR_PAGE_DIALOGUE_HEIGHT_407 = 230f;

	private static final String PAGE_PREFIX = "pages/error_";

	private BrowserHandler browserHandler;

	public ErrorHandler(BrowserHandler browserHandler) {
		this.browserHandler = browserHandler;
	}

	public void registerErrorHandler() {

		Navigation navigation = this.browserHandler.getBrowser().navigation();

		navigation.on(NavigationFinished.class, event -> {

			if (event.isErrorPage()) {
				// Loading an empty data URL first clears the engine's error page while the themed
				// page loads.
				String encodedHtml = Base64.getEncoder().encodeToString("<html/>".getBytes());
				event.frame().loadUrl("data:text/html;base64," + encodedHtml);
				loadErrorPage(event.navigation(), event.error());
			}
		});
	}

	private void loadErrorPage(Navigation navigation, NetError error) {

		try {

			int proxyErrorCode = 407;
			// Any NetError name containing "PROXY" maps to 407 and every other error to 404; for
			// theme "T" in an editor a proxy error loads pages/error_editor-view_T_407.html.
			int errorCode = error.name().contains("PROXY") ? proxyErrorCode : 404;
			String topic = this.browserHandler.isEditor() ? "editor-view" : "dialogue";
			String errorPage = PAGE_PREFIX + topic + "_" + ThemeHandler.currentSelectedTheme().getName() + "_"
					+ errorCode + ".html";
			// FileLocator gives a file: URL for the bundle entry; an IOException here is logged
			// and shown as a generic error dialog.
			URL url = FileLocator.toFileURL(MarketplaceClientPlugin.getDefault().getBundle().getEntry(errorPage));
			// 230 for proxy errors, 214 otherwise; BrowserPart ignores this height.
			browserHandler.updateHeight(
					errorCode == proxyErrorCode ? ERROR_PAGE_DIALOGUE_HEIGHT_407 : ERROR_PAGE_DIALOGUE_HEIGHT_404);

			navigation.loadUrl(url.toExternalForm());
		} catch (IOException e) {
			MarketplaceClientErrorHandler.logError(e);
			MarketplaceClientErrorHandler.showGenericErrorDialog();
		}
	}
}
