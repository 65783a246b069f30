/*
 * Handles the sign-out command by scheduling a short-priority background job that replaces the
 * stored session of the configured sandbox environment with an empty one. When no sandbox
 * environment is configured the job does nothing and still reports OK. Unlike the sign-in command,
 * it needs no display or shell from the event.
 */
package com.velmetia.platform.marketplace.client.sandbox.commands;

import com.velmetia.platform.marketplace.client.MarketplaceClientPlugin;
import com.velmetia.platform.marketplace.client.account.AccountManager;

import java.util.Optional;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class SignOutSandboxAccessCommand extends AbstractHandler
{
    public static final String COMMAND_ID = "com.velmetia.platform.marketplace.client.signOutSandboxAccess";

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException
    {
        // The job runs saveSession off the thread that executed the command, and execute returns
        // null right away.
        Job job = new Job("Sign out of sandbox access")
        {
            @Override
            protected IStatus run(IProgressMonitor monitor)
            {
                String environmentName = MarketplaceClientPlugin.getDefault().getSandboxAccessEnvironment();
                if (environmentName != null)
                {
                    // Saving an empty session signs the user out of the sandbox environment
                    AccountManager.get().saveSession(Optional.empty(), environmentName);
                }
                return Status.OK_STATUS;
            }
        };
        job.setPriority(Job.SHORT);
        job.schedule();
        return null;
    }
}
