/*
 * Supplies a menu label that shows the signed-in user's email. The constructor subscribes this
 * handler to the plugin's event bus for the logged-in topic. Each matching event asks the command
 * service to refresh this command's elements, which calls updateElement to read the email from the
 * account manager. dispose releases the subscription, so it has to follow construction.
 */
package com.velmetia.platform.marketplace.client.commands;

import com.velmetia.platform.marketplace.client.MarketplaceClientPlugin;
import com.velmetia.platform.marketplace.client.account.AccountManager;

import java.util.Map;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.commands.IElementUpdater;
import org.eclipse.ui.menus.UIElement;
import org.osgi.framework.ServiceRegistration;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventHandler;

public class EmailCommand extends AbstractHandler implements EventHandler, IElementUpdater {
	public static final String COMMAND_ID = "com.velmetia.platform.marketplace.client.email";
	private ServiceRegistration<?> serviceRegistration;

	public EmailCommand() {
		MarketplaceClientPlugin plugin = MarketplaceClientPlugin.getDefault();
		String[] relevantTopics = new String[] { "de/yatta/platform/marketplace/client/account/loggedIn" };
		// The registration kept here is the only handle dispose can use to unsubscribe.
		serviceRegistration = plugin.registerEventHandler(this, relevantTopics);
	}

	@Override
	public void handleEvent(Event event) {
		if ("de/yatta/platform/marketplace/client/account/loggedIn".equals(event.getTopic())) {
			ICommandService commandService = PlatformUI.getWorkbench().getService(ICommandService.class);
			commandService.refreshElements(EmailCommand.COMMAND_ID, null);
		}

	}

	public void dispose() {
		serviceRegistration.unregister();
	}

	/**
	 * Executing has no effect and returns null; only the element's label matters.
	 */
	public Object execute(ExecutionEvent event) {
		return null;
	}

	@Override
	public void updateElement(UIElement element, Map parameters) {
		String email = AccountManager.get().getEmail().get();
		element.setText(email);
	}

}
