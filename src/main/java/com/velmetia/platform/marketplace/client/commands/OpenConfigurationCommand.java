/*
 * Opens the account configuration page, either from a workbench command or from code that already
 * has a Display. The handler overload resolves the active shell's Display and delegates to
 * execute(Display). That method schedules a short-priority Job that asks the account manager to
 * show the page. Exceptions are caught inside the job and shown through the plugin error display,
 * so the job always finishes with OK.
 */
package com.velmetia.platform.marketplace.client.commands;

import com.velmetia.platform.marketplace.client.MarketplaceClientPlugin;
import com.velmetia.platform.marketplace.client.account.AccountManager;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.handlers.HandlerUtil;

public class OpenConfigurationCommand extends AbstractHandler {

    public static final String COMMAND_ID = "com.velmetia.platform.marketplace.client.account.configure";

    public OpenConfigurationCommand() {
    }

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        // Throws ExecutionException when there is no active shell, before anything is scheduled.
        final Display display = HandlerUtil.getActiveShellChecked(event).getDisplay();

        execute(display);

        return null;
    }

    /**
     * Returns right after scheduling, so callers must not expect the page to be open yet.
     */
    public void execute(final Display display) {
        Job job = new Job("Show configuration page") {
            @Override
            protected IStatus run(IProgressMonitor monitor) {
                try {
                    AccountManager.get().showConfigurationPage(display);
                } catch (Exception e) {
                    MarketplaceClientPlugin.showError(e);
                }
                return Status.OK_STATUS;
            }
        };
        job.setPriority(Job.SHORT);
        job.schedule();

    }
}
