package com.velmetia.platform.browser;

import com.teamdev.jxbrowser.browser.Browser;
import com.velmetia.platform.marketplace.client.MarketplaceClientErrorHandler;
import com.velmetia.platform.marketplace.client.MarketplaceClientPlugin;
import com.velmetia.platform.marketplace.client.ThemeHandler;
import com.velmetia.platform.marketplace.client.model.js.AppTheme;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;

import org.osgi.framework.ServiceRegistration;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventHandler;

public class ThemeEventHandler implements EventHandler {

	private String currentTheme;
	private BrowserHandler browserHandler;

	public ThemeEventHandler(BrowserHandler browserHandler) {
		this.browserHandler = browserHandler;
		this.currentTheme = ThemeHandler.currentSelectedTheme().getName();
	}

	/**
	 * Registers itself as event handler for theme changed events
	 */
	public void registerAsEventHandler() {

		MarketplaceClientPlugin plugin = MarketplaceClientPlugin.getDefault();

		final ServiceRegistration<?> serviceRegistration = plugin.registerEventHandler(this,
				new String[] { "de/yatta/platform/marketplace/client/theme/changed" });
		browserHandler.addDisposeListener(event -> serviceRegistration.unregister());
	}

	@Override
	public void handleEvent(Event event) {
		if ("de/yatta/platform/marketplace/client/theme/changed".equals(event.getTopic())) {
			// only switch theme on runtime
			// theme switch is only possible on file urls
			// this takes the changed theme name and replaces it in the current url and redirects to that page again
			String newTheme = ((AppTheme) event.getProperty("theme")).getName();
			String oldTheme = currentTheme;
			currentTheme = newTheme;

			Browser browser = browserHandler.getBrowser();
			String url = browser.url();
			// only replace url if in our resource folder and folder contains old theme name
			if (url.startsWith("file://") && url.contains(oldTheme)) {
				url = url.replace(oldTheme, newTheme);
				try {
					// only reload if the url exists
					if (new File(new URI(url)).exists()) {
						browser.navigation().loadUrl(url);
					}
				} catch (URISyntaxException e) {
					MarketplaceClientErrorHandler.logError(
							"Could not change theme of internal page. Might need a restart of Eclipse to apply changes.",
							e);
				}
			}
		}
	}

}
