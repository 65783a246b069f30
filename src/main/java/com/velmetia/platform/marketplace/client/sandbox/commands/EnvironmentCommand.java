/*
 * Labels a menu item with the current plugin environment name run through toFirstUpper and
 * disables it in the production environment; running it inherits the About Sandbox job from
 * AboutSandboxCommand.
 */
package com.velmetia.platform.marketplace.client.sandbox.commands;

import com.velmetia.platform.marketplace.client.MarketplaceClientPlugin;

import de.yatta.eclipse.launcher.utils.StringUtils;

import java.util.Map;

import org.eclipse.ui.commands.IElementUpdater;
import org.eclipse.ui.menus.UIElement;

public class EnvironmentCommand extends AboutSandboxCommand implements IElementUpdater
{
    public static final String COMMAND_ID = "com.velmetia.platform.marketplace.client.environment";

    @Override
    public void updateElement(UIElement element, @SuppressWarnings("rawtypes") Map parameters)
    {
        element.setText(StringUtils.toFirstUpper(MarketplaceClientPlugin.getDefault().getEnvironment()));
    }

    @Override
    public boolean isEnabled()
    {
        // Only the exact string production disables it; any other value, including null, leaves it
        // enabled.
        return !"production".equals(MarketplaceClientPlugin.getDefault().getEnvironment());
    }
}
