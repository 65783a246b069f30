/*
 * Reuses the browser-opening behaviour of OpenChromiumBrowserCommand, and labels its menu element
 * with the plugin's environment name passed through StringUtils.toFirstUpper.
 */
package com.velmetia.platform.marketplace.client.commands;

import com.velmetia.platform.marketplace.client.MarketplaceClientPlugin;

import de.yatta.eclipse.launcher.utils.StringUtils;

import java.util.Map;

import org.eclipse.ui.commands.IElementUpdater;
import org.eclipse.ui.menus.UIElement;

public class EnvironmentCommand extends OpenChromiumBrowserCommand implements IElementUpdater {
	public static final String COMMAND_ID = "com.velmetia.platform.marketplace.client.environment";

	@Override
	public void updateElement(UIElement element, Map parameters) {
		MarketplaceClientPlugin plugin = MarketplaceClientPlugin.getDefault();
		String environment = StringUtils.toFirstUpper(plugin.getEnvironment());
		element.setText(environment);
	}

	@Override
	public boolean isEnabled() {
		MarketplaceClientPlugin plugin = MarketplaceClientPlugin.getDefault();
		String env = plugin.getEnvironment();
		// Disabled exactly when the environment equals "production"; a null environment leaves it
		// enabled, because the literal is the receiver of equals.
		return !"production".equals(env);
	}

}
