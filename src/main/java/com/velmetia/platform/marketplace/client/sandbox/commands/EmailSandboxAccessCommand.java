/*
 * Supplies the label for a menu item that shows the signed-in sandbox user's email address, taken
 * from the session stored for the configured sandbox environment; execute returns null without
 * doing anything.
 */
package com.velmetia.platform.marketplace.client.sandbox.commands;

import com.velmetia.platform.marketplace.client.MarketplaceClientPlugin;
import com.velmetia.platform.marketplace.client.account.AccountManager;
import com.velmetia.platform.marketplace.client.model.js.Session;

import java.util.Map;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.ui.commands.IElementUpdater;
import org.eclipse.ui.menus.UIElement;

public class EmailSandboxAccessCommand extends AbstractHandler implements IElementUpdater
{
    public static final String COMMAND_ID = "com.velmetia.platform.marketplace.client.emailSandboxAccess";

    @Override
    public Object execute(ExecutionEvent event)
    {
        return null;
    }

    @Override
    public void updateElement(UIElement element, @SuppressWarnings("rawtypes") Map parameters)
    {
        String environmentName = MarketplaceClientPlugin.getDefault().getSandboxAccessEnvironment();
        // When no sandbox environment is configured or no session is stored, the element's text is
        // left as it was.
        if(environmentName != null)
        {
            Session session = AccountManager.get().loadSession(environmentName);
            if (session != null)
            {
                element.setText(session.getEmail());
            }
        }
    }
}
