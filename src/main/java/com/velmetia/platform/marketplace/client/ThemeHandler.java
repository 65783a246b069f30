/*
 * Maps the workbench theme to an AppTheme and rebroadcasts each theme change. The plug-in
 * registers this handler for THEME_CHANGED. handleEvent converts the theme in the event and posts
 * a new event through EventAdmin. currentSelectedTheme gives the same mapping on demand.
 */
package com.velmetia.platform.marketplace.client;

import com.velmetia.platform.marketplace.client.model.js.AppTheme;

import java.util.Map;

import org.eclipse.e4.ui.css.swt.theme.ITheme;
import org.eclipse.e4.ui.css.swt.theme.IThemeEngine;
import org.eclipse.ui.PlatformUI;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventHandler;

/**
 * Follows the workbench theme: posts de/yatta/platform/marketplace/client/theme/changed with the new
 * {@link AppTheme} as property "theme" when the workbench theme changes.
 */
public class ThemeHandler implements EventHandler {

	public static AppTheme currentSelectedTheme() {
		IThemeEngine engine = PlatformUI.getWorkbench().getService(IThemeEngine.class);
		return toAppTheme(engine == null ? null : engine.getActiveTheme());
	}

	private static AppTheme toAppTheme(ITheme theme) {
		// Only the theme id is checked: an id containing "dark" gives WIN_DARK, and any other id,
		// or no theme, gives WIN_LIGHT.
		return theme != null && theme.getId().contains("dark") ? AppTheme.WIN_DARK : AppTheme.WIN_LIGHT;
	}

	@Override
	public void handleEvent(Event event) {
		AppTheme theme = toAppTheme((ITheme) event.getProperty(IThemeEngine.Events.THEME));
		// postEvent delivers asynchronously, so subscribers run after this method has returned.
		MarketplaceClientPlugin.getDefault().getEventAdmin().postEvent(
				new Event("de/yatta/platform/marketplace/client/theme/changed", Map.of("theme", theme)));
	}
}
