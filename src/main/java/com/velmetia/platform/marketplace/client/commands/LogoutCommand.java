/*
 * Signs the user out from a workbench command, first checking in a background Job whether the
 * account has credentials. When the check does not return TRUE, the job blocks on the UI thread to
 * ask whether to set a password, sign out anyway or cancel; the first choice reuses
 * ChangePasswordCommand with the same Display. When credentials are present, logout runs straight
 * from the job thread. Failures from logout are shown through the plugin error display.
 */
package com.velmetia.platform.marketplace.client.commands;

import com.velmetia.platform.marketplace.client.MarketplaceClientPlugin;
import com.velmetia.platform.marketplace.client.account.AccountManager;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;

public class LogoutCommand extends AbstractHandler {

    public static final String COMMAND_ID = "com.velmetia.platform.marketplace.client.account.logout";

    public LogoutCommand() {
    }

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {

        final Display display = HandlerUtil.getActiveShellChecked(event).getDisplay();

        Job job = new Job("Log out") {
            @Override
            protected IStatus run(IProgressMonitor monitor) {


                // This is a Boolean, not a boolean, so null is possible; the equals check below
                // treats null like FALSE and shows the prompt.
                Boolean hasCredentials = AccountManager.get().updateHasCredentials();
                if (!Boolean.TRUE.equals(hasCredentials)) {

                    // syncExec runs the dialog on the UI thread, where SWT widgets must be
                    // created, and keeps the job waiting until the user answers.
                    display.syncExec(new Runnable() {

                        @Override
                        public void run() {
                            // The default button is index 0, Set Password. The button order maps
                            // onto the switch below: 0 sets a password, 1 signs out and 2 cancels.
                            MessageDialog dialog = new MessageDialog(
                                    PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
                                    "Set Password", null, "It seems that you haven't set a password for your Yatta account yet. Setting a password will make it easier to sign back in later.\n\nWould you like to set a password now?", MessageDialog.CONFIRM,
                                    new String[]{
                                            "Set Password",
                                            "Sign Out",
                                            IDialogConstants.CANCEL_LABEL
                                    }, 0);
                            int response = dialog.open();
                            // Cancel (2) and closing the dialog (-1) match no case, so nothing
                            // happens and the user stays signed in.
                            switch (response) {
                                case 0:
                                    // This schedules a separate job, and the dialog callback does
                                    // not wait for the change-password page.
                                    new ChangePasswordCommand().execute(display);
                                    break;

                                case 1:
                                    try {
                                        AccountManager.get().logout(display, true);
                                    } catch (CoreException ex) {
                                        MarketplaceClientPlugin.showError(ex);
                                    }
                                    break;
                            }
                        }
                    });
                } else {
                    // On this path logout runs on the job thread, whereas in the Sign Out branch
                    // it runs inside the UI-thread callback.
                    try {
                        AccountManager.get().logout(display, true);
                    } catch (CoreException ex) {
                        MarketplaceClientPlugin.showError(ex);
                    }
                }
                return Status.OK_STATUS;
            }
        };
        job.setPriority(Job.SHORT);
        job.schedule();

        return null;
    }
}
