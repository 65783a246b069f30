/*
 * Opens the embedded browser at a fixed start page from a short background job. The job sets the
 * showAddressbar system property to true. It then switches to the display's thread with syncExec
 * to show the browser and load the URL, because SWT widgets may only be touched on that thread.
 */
package com.velmetia.platform.marketplace.client.commands;

import com.velmetia.platform.browser.BrowserHandler;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.handlers.HandlerUtil;

public class OpenChromiumBrowserCommand extends AbstractHandler {
	public static final String COMMAND_ID = "com.velmetia.platform.marketplace.client.openChromiumBrowser";

	public Object execute(final ExecutionEvent event) throws ExecutionException {
		Shell activeShell = HandlerUtil.getActiveShellChecked(event);
		Display display = activeShell.getDisplay();
		Job job = new Job("Open Chromium Browser") {

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				System.setProperty("showAddressbar", "true");
				
				// syncExec blocks the job thread until the runnable has finished on the UI thread.
				display.syncExec(() -> {
					BrowserHandler.show().loadUrl("https://www.vendor.example");
				});
				return Status.OK_STATUS;
			}
		};
		job.setPriority(Job.SHORT);
		job.schedule();
		return null;
	}

}
