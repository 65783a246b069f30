package com.velmetia.platform.marketplace.client;

import org.eclipse.ui.IStartup;

/**
 * Activates the plug-in when the workbench starts; its activator schedules the startup jobs.
 */
public class MarketplaceClientStartup implements IStartup {

	@Override
	public void earlyStartup() {
		// loading this class has activated the plug-in: nothing else to do
	}
}
