/*
 * Handles the sign-in command by scheduling a short-priority background job that opens the sandbox
 * login browser dialog at the configured sandbox access URL. Nothing is shown when no URL is
 * configured. The display comes from the active shell captured while the handler runs.
 */
package com.velmetia.platform.marketplace.client.sandbox.commands;

import com.velmetia.platform.browser.BrowserDialog;
import com.velmetia.platform.marketplace.client.HandlerType;
import com.velmetia.platform.marketplace.client.MarketplaceClientPlugin;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.handlers.HandlerUtil;

public class SignInSandboxAccessCommand extends AbstractHandler
{
    public static final String COMMAND_ID = "com.velmetia.platform.marketplace.client.signInSandboxAccess";

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException
    {
        // Captured before scheduling because the job itself has no execution event;
        // getActiveShellChecked throws ExecutionException when there is no active shell.
        Display display = HandlerUtil.getActiveShellChecked(event).getDisplay();
        Job job = new Job("Show sign in page for sandbox access")
        {
            @Override
            protected IStatus run(IProgressMonitor monitor)
            {
                String sandboxAccessUrl = MarketplaceClientPlugin.getDefault().getSandboxAccessUrl();
                if (sandboxAccessUrl != null)
                {
                    BrowserDialog.showDialog(display, HandlerType.LOGIN_SANDBOX, null, null, sandboxAccessUrl, false);
                }
                return Status.OK_STATUS;
            }
        };
        job.setPriority(Job.SHORT);
        job.schedule();
        // Returns at once; the dialog opens later from the job.
        return null;
    }
}
