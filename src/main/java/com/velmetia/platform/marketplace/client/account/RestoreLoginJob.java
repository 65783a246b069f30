/*
 * Restores the stored session for the plugin's current environment as a short-priority system job,
 * so no progress is shown to the user. Any exception from the restore is logged, and the job still
 * returns OK, so a failed restore never reports an error status.
 */
package com.velmetia.platform.marketplace.client.account;

import com.velmetia.platform.marketplace.client.MarketplaceClientErrorHandler;
import com.velmetia.platform.marketplace.client.MarketplaceClientPlugin;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class RestoreLoginJob extends Job {

	public RestoreLoginJob() {
		super("Signing in to Yatta account");

		setSystem(true);
		setPriority(Job.SHORT);
	}

	/**
	 * Attempts to restore previous current user session.
	 * <p>
	 * Silent. User must manually sign in on error.
	 * </p>
	 */
	@Override
	protected IStatus run(IProgressMonitor monitor) {
		AccountManager accountManager = AccountManager.get();

		try {
			// The environment is read at run time, so the session comes from the node of whichever
			// environment is current then.
			accountManager.restoreSession(MarketplaceClientPlugin.getDefault().getEnvironment());
		} catch (Exception ex) {
			MarketplaceClientErrorHandler.logError("Unable to restore session. User has to manually sign in.", ex);
		}

		return Status.OK_STATUS;
	}

}
