/*
 * Closes editor tabs on the active workbench page whose id is the platform's empty-editor id and
 * whose title contains the marketplace tab title, logging each one it closes. The job only queues
 * this work onto the UI thread and returns OK at once, so the closing happens later and its
 * outcome never shows in the job status.
 */
package com.velmetia.platform.marketplace.client.account;

import com.velmetia.platform.marketplace.client.MarketplaceClientPlugin;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

public class CloseBrokenBrowsersJob extends Job {

	/**
	 * Title of the editor tab hosting the browsers
	 */
	private final static String YATTA_EDITOR_TAB_TITLE = "Yatta Marketplace";

	/**
	 * Identifier of the default editor template.
	 */
	private final static String DEFAULT_EMPTY_EDITOR_TAB_ID = "org.eclipse.ui.internal.emptyEditorTab";

	public CloseBrokenBrowsersJob() {
		super("Close Yatta Browsers");

	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {

		// Workbench pages may only be touched on the UI thread, so the work is handed to the
		// default display below instead of running on this job's thread.
		Display display = Display.getDefault();
		Runnable closeBrowsersRunnable = new Runnable() {
			@Override
			public void run() {

				MarketplaceClientPlugin marketplaceClientPlugin = MarketplaceClientPlugin.getDefault();
				
				try {
					// With no active window or page, such as early in startup, the resulting
					// NullPointerException is caught below and logged as info.
					IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();

					for (IEditorReference editorReference : activePage.getEditorReferences()) {
						String editorId = editorReference.getId();
						String editorTitle = editorReference.getTitle();

						// Both conditions must hold, so a regular editor whose title merely
						// matches stays open.
						if (editorId.equals(DEFAULT_EMPTY_EDITOR_TAB_ID) && editorTitle.contains(YATTA_EDITOR_TAB_TITLE)) {
							// getEditor(true) restores an editor that has not been restored yet so
							// it can be closed; save=true saves contents if required.
							activePage.closeEditor(editorReference.getEditor(true), true);
							// Logging is skipped when getDefault returned null.
							if (marketplaceClientPlugin != null) {
								marketplaceClientPlugin.getLog().log(new Status(
										Status.INFO, 
										"com.velmetia.platform.marketplace.client", 
										"Closed marketplace editor", 
										null)
								);
							}
						}
					}

				} catch (NullPointerException e) {
					if (marketplaceClientPlugin != null) {
						marketplaceClientPlugin.getLog().log(new Status(
								Status.INFO, 
								"com.velmetia.platform.marketplace.client", 
								"No browser closable on startup", 
								null)
						);
					}
				}
			}
		};
		display.asyncExec(closeBrowsersRunnable);

		return Status.OK_STATUS;
	}

}
