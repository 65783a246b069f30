/*
 * Signs the current account out through the account manager in a short background job, so execute
 * returns immediately and the caller never waits for sign-out to finish.
 */
package com.velmetia.platform.marketplace.client.commands;

import com.velmetia.platform.marketplace.client.account.AccountManager;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class SignOutCommand extends AbstractHandler {
	public static final String COMMAND_ID = "com.velmetia.platform.marketplace.client.signOut";

	public Object execute(final ExecutionEvent event) throws ExecutionException {
		Job job = new Job("Sign out") {

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				// Any exception thrown by signOut leaves run and is handled by the job framework
				// rather than by this command.
				AccountManager.get().signOut();
				return Status.OK_STATUS;
			}
		};
		job.setPriority(Job.SHORT);
		job.schedule();
		return null;
	}

}
