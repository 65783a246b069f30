package com.velmetia.platform.marketplace.client.account;

import com.velmetia.platform.marketplace.client.MarketplaceClientPlugin;
import com.velmetia.platform.marketplace.client.rest.RestClient;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Job to periodically check whether the marketplace server is available.
 */
public class CheckServerAvailabilityJob extends Job {

	/** in milliseconds */
	private static final long RESCHEDULE_CHECK_MS = 10000;

	private static CheckServerAvailabilityJob instance;

	public static CheckServerAvailabilityJob get() {
		if (instance == null) {
			instance = new CheckServerAvailabilityJob();
		}

		return instance;
	}

	private long lastCheck = 0L;

	public CheckServerAvailabilityJob() {
		super("Check server availability");

		setSystem(true);
		setPriority(Job.SHORT);
	}

	/**
	 * Runs a job to check connection and account status, then reschedules itself.
	 */
	@Override
	protected IStatus run(IProgressMonitor monitor) {
		lastCheck = System.currentTimeMillis();
		
		try {
			RestClient client = MarketplaceClientPlugin.getDefault().getRestClient();

			if (client == null) {
				disablePlugin();
			} else {
				if (!AccountManager.get().hasServerConnection()) {
					enablePlugin();

					// Sign in if a previous session exists
					new RestoreLoginJob().schedule();
				}
			}

		} finally {
			schedule(RESCHEDULE_CHECK_MS);
		}

		return Status.OK_STATUS;
	}

	private void disablePlugin() {
		// Mark the server as unreachable and update dependent commands.
		AccountManager.get().setHasServerConnection(false);
		AccountTester.reevaluate();
	}

	private void enablePlugin() {
		// Mark the server as reachable and update dependent commands.
		AccountManager.get().setHasServerConnection(true);
		AccountTester.reevaluate();
	}
}
