/*
 * Opens a URL supplied as a command parameter in the external browser. The work runs in a short
 * background job, which logs any exception instead of failing.
 */
package com.velmetia.platform.marketplace.client.commands;

import com.velmetia.platform.marketplace.client.ExternalBrowser;
import com.velmetia.platform.marketplace.client.MarketplaceClientErrorHandler;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class OpenExternalUrlCommand extends AbstractHandler {
	public static final String COMMAND_ID = "com.velmetia.platform.marketplace.client.open_external_url";

	public Object execute(final ExecutionEvent event) throws ExecutionException {
		// The parameter is read on the calling thread and captured as a final local for the job.
		// If the parameter is absent, the value is null and is passed on as is.
		final String url = event.getParameter("com.velmetia.platform.marketplace.client.open_external_url.url");
		Job job = new Job("Open URL in external browser") {

			@Override
			protected IStatus run(final IProgressMonitor monitor) {
				try {
					ExternalBrowser.open(url);
				} catch (Exception e) {
					MarketplaceClientErrorHandler.logError("Unable to open URL in external browser.", e);
				}
				return Status.OK_STATUS;
			}
		};
		job.setPriority(Job.SHORT);
		job.schedule();
		return null;
	}

}
