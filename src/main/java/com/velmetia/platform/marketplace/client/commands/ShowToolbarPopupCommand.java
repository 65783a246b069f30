/*
 * Opens the drop-down menu of the toolbar item that triggered the command, and keeps that item's
 * tooltip in step with the sign-in state. execute finds the SWT ToolItem in the triggering event
 * and fires a synthetic arrow selection on it. updateElement builds the tooltip from the account's
 * optional email.
 */
package com.velmetia.platform.marketplace.client.commands;

import com.velmetia.platform.marketplace.client.account.AccountManager;

import java.util.Map;
import java.util.Optional;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.commands.IElementUpdater;
import org.eclipse.ui.menus.UIElement;

public class ShowToolbarPopupCommand extends AbstractHandler implements IElementUpdater {
	public static final String COMMAND_ID = "com.velmetia.platform.marketplace.client.showToolbar";

	public Object execute(ExecutionEvent event) throws ExecutionException {
		if (event == null) {
			return null;
		}
		ToolItem toolItem = null;
		// Only an SWT Event whose widget is a ToolItem qualifies. Any other trigger leaves
		// toolItem null, so the command does nothing.
		if (event.getTrigger() instanceof Event) {
			Event originalEvent = (Event) event.getTrigger();
			if (originalEvent.widget instanceof ToolItem) {
				toolItem = (ToolItem) originalEvent.widget;
			}
		}
		if (toolItem != null) {
			// simulate a click on the drop-down arrow so the tool item opens its menu below itself
			final Event newEvent = new Event();
			newEvent.button = 1;
			newEvent.widget = toolItem;
			newEvent.detail = SWT.ARROW;
			newEvent.x = toolItem.getBounds().x;
			// Anchors the menu at the item's lower-left corner: an item at (100, 0) with height 24
			// yields x 100 and y 24.
			newEvent.y = toolItem.getBounds().y + toolItem.getBounds().height;
			toolItem.notifyListeners(SWT.Selection, newEvent);
		}
		return null;
	}

	@Override
	public void updateElement(UIElement element, Map parameters) {
		Optional<String> email = AccountManager.get().getEmail();
		if (email.isPresent()) {
			element.setTooltip(String.format("Signed in at Examplesoft as %s", email.get()));
		} else {
			element.setTooltip("Not signed in");
		}
	}

}
