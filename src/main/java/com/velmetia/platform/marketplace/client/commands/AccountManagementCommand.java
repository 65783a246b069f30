/*
 * Handles the account-management command by scheduling a background job that asks the plugin for
 * the account URL and opens it in the external browser. Any exception from either step is logged,
 * and the job still reports OK, so a failure never shows up as a job error.
 */
package com.velmetia.platform.marketplace.client.commands;

import com.velmetia.platform.marketplace.client.ExternalBrowser;
import com.velmetia.platform.marketplace.client.MarketplaceClientErrorHandler;
import com.velmetia.platform.marketplace.client.MarketplaceClientPlugin;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class AccountManagementCommand extends AbstractHandler {
	public static final String ACCOUNT_MANAGEMENT_ID = "com.velmetia.platform.marketplace.client.account_management";

	public Object execute(final ExecutionEvent event) throws ExecutionException {
		Job job = new Job("Open account management in external browser") {

			@Override
			protected IStatus run(final IProgressMonitor monitor) {
				try {
					String accountUrl = MarketplaceClientPlugin.getDefault().getAccountUrl();
					ExternalBrowser.open(accountUrl);
				} catch (Exception e) {
					MarketplaceClientErrorHandler.logError("Unable to open account management in external browser.", e);
				}
				return Status.OK_STATUS;
			}
		};
		// SHORT priority lets the job run ahead of longer background work, and execute returns at
		// once without waiting for the browser.
		job.setPriority(Job.SHORT);
		job.schedule();
		return null;
	}

}
