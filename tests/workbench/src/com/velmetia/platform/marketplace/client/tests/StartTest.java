/*
 * Checks the state the plug-in reaches at start: active bundle, scheduled server check, toolbar
 * drop-down and its menu. It also checks that the job closing broken browser tabs removes an empty
 * editor tab opened with the marketplace tab's name.
 */
package com.velmetia.platform.marketplace.client.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.velmetia.platform.marketplace.client.MarketplaceClientPlugin;
import com.velmetia.platform.marketplace.client.account.CheckServerAvailabilityJob;
import com.velmetia.platform.marketplace.client.account.CloseBrokenBrowsersJob;

import java.util.List;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;
import org.osgi.framework.Bundle;

public class StartTest {

	@Test
	public void pluginStartsWithItsToolbarDropDownAndMenu() throws Exception {
		assertEquals(Bundle.ACTIVE, MarketplaceClientPlugin.getDefault().getBundle().getState());
		// Job.NONE means the job is not scheduled, so any other state shows the server check was
		// started.
		assertNotEquals(Job.NONE, CheckServerAvailabilityJob.get().getState());
		assertNotNull(Workbench.toolItem());
		// Polls until the menu offers Sign in, then checks that the same snapshot holds the
		// Staging and checkout items. The list itself is the failure message.
		List<String> menu = Workbench.waitFor("the menu offers to sign in", Workbench::menuTexts, texts -> texts.contains("Sign in"));
		assertTrue(menu.toString(), menu.contains("Staging") && menu.contains("Open checkout"));
	}

	@Test
	public void leftoverEmptyMarketplaceTabIsClosedAtStart() throws Exception {
		IWorkbenchPage page = Workbench.ui(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage());
		// Opens the workbench's empty editor tab with an input that carries only a name.
		Workbench.ui(() -> page.openEditor(new LeftoverInput(), "org.eclipse.ui.internal.emptyEditorTab"));
		// Exactly one editor must be open, so the count dropping to zero below is the job's doing.
		assertEquals(1, (int) Workbench.ui(() -> page.getEditorReferences().length));

		new CloseBrokenBrowsersJob().schedule();
		Workbench.waitUntil("the leftover tab is closed", () -> Workbench.ui(() -> page.getEditorReferences().length) == 0);
	}

	/**
	 * Input that does not exist and has no adapter, image or persistable. Only the name and
	 * tooltip carry text.
	 */
	private static final class LeftoverInput implements IEditorInput {
		@Override
		public <T> T getAdapter(Class<T> adapter) {
			return null;
		}

		@Override
		public boolean exists() {
			return false;
		}

		@Override
		public org.eclipse.jface.resource.ImageDescriptor getImageDescriptor() {
			return null;
		}

		@Override
		public String getName() {
			return "Yatta Marketplace";
		}

		@Override
		public IPersistableElement getPersistable() {
			return null;
		}

		@Override
		public String getToolTipText() {
			return getName();
		}
	}
}
