/*
 * Labels a UI element with only the account's short display name and inherits the parent's
 * execute, which opens the account menu. Only the label update is overridden, so no icon or
 * tooltip is set here.
 */
package com.velmetia.platform.marketplace.client.commands;

import com.velmetia.platform.marketplace.client.account.AccountManager;
import com.velmetia.platform.marketplace.client.account.AccountModel;

import java.util.Map;

import org.eclipse.ui.menus.UIElement;

public class ShowAccountNamePopupCommand extends ShowAccountPopupCommand {

    public static final String COMMAND_ID = "com.velmetia.platform.marketplace.client.account.showName";

    @Override
    public void updateElement(UIElement element, Map parameters) {
        final AccountModel model = AccountManager.get().getAccountModel();
        element.setText(AccountModel.getDisplayShortName(model));
    }

}
