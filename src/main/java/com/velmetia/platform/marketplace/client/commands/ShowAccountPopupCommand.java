/*
 * Drives the account toolbar button: running the command opens the button's drop-down menu, and
 * the element updater keeps its label, icon and tooltip in step with the account state.
 * updateElement reads the shared AccountManager singleton. When an avatar image arrives later, its
 * callback calls refresh, which asks the command service to update elements of this command and of
 * the name-only subclass.
 */
package com.velmetia.platform.marketplace.client.commands;

import com.velmetia.platform.marketplace.client.account.AccountManager;
import com.velmetia.platform.marketplace.client.account.AccountModel;

import java.util.Map;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.commands.IElementUpdater;
import org.eclipse.ui.menus.UIElement;

public class ShowAccountPopupCommand extends AbstractHandler implements IElementUpdater {

    public static final String COMMAND_ID = "com.velmetia.platform.marketplace.client.account.show";

    public ShowAccountPopupCommand() {
    }

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        // A null event, or a trigger that is not an SWT Event from a ToolItem, leaves toolItem
        // null, and the command then does nothing.
        if (event == null) {
            return null;
        }
        ToolItem toolItem = null;
        if (event.getTrigger() instanceof Event) {
            Event trigger = (Event) event.getTrigger();
            if (trigger.widget instanceof ToolItem) {
                toolItem = (ToolItem) trigger.widget;
            }
        }

        if (toolItem != null) {
            // Simulate a click on the drop-down arrow so the tool item opens its menu
            // just below the button

            final Event menuEvent = new Event();
            menuEvent.button = 1;
            menuEvent.widget = toolItem;
            menuEvent.detail = SWT.ARROW;
            menuEvent.x = toolItem.getBounds().x;
            // Setting y to the bottom edge of the button places the menu directly under it; for
            // example, bounds y 4 and height 22 give 26.
            menuEvent.y = toolItem.getBounds().y + toolItem.getBounds().height;

            toolItem.notifyListeners(SWT.Selection, menuEvent);

        }

        return null;
    }

    @Override
    public void updateElement(UIElement element, Map parameters) {
        // Without a server connection only the tooltip is set, and the current text and icon are
        // left as they are.
        if (AccountManager.get().hasServerConnection()) {
            AccountModel accountModel = AccountManager.get().getAccountModel();
            element.setText(AccountModel.getDisplayShortName(accountModel));
            // The default avatar is set first so the icon is not left stale while the real avatar
            // may still be loading.
            element.setIcon(AccountModel.getDisplaySmallAvatarDefault(accountModel));
            if (accountModel != null) {
                String fullName = AccountModel.getDisplayName(accountModel);
                // For anonymous or blank names the tooltip falls back to the email alone;
                // otherwise it is the name, a newline and then the email.
                if (fullName == null || fullName.equals("<Anonymous>") || fullName.equals(" ")) {
                    element.setTooltip(AccountModel.getDisplayEmail(accountModel));
                } else {
                    element.setTooltip(fullName + "\n" + AccountModel.getDisplayEmail(accountModel));
                }
                final ImageDescriptor avatar =
                        AccountModel.getDisplaySmallAvatar(accountModel, new AccountModel.ImageCallback() {
                            @Override
                            public void imageChanged(String url, ImageDescriptor image) {
                                // Refreshing makes the workbench call updateElement again, which
                                // asks for the avatar anew.
                                refresh();
                            }
                        });
                // A null avatar keeps the default icon that was set above.
                if (avatar != null) {
                    element.setIcon(avatar);
                }
            } else {
                element.setTooltip("Not signed in");
            }
        } else {
            element.setTooltip("No server connection");
        }
    }

    /**
     * Refreshes both the full button and the name-only label, because both show account data.
     */
    public static void refresh() {
        ICommandService commandService = PlatformUI.getWorkbench().
                getService(ICommandService.class);
        commandService.refreshElements(COMMAND_ID, null);
        commandService.refreshElements(ShowAccountNamePopupCommand.COMMAND_ID, null);
    }

}
