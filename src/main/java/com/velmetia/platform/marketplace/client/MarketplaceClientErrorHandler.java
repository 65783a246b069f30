/*
 * Thin front to the plug-in's error logging and error dialog.
 */
package com.velmetia.platform.marketplace.client;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class MarketplaceClientErrorHandler {

	public static void logError(Throwable throwable) {
		MarketplaceClientPlugin.logError(throwable);
	}

	public static void logError(String message, Throwable throwable) {
		// The message and the cause are wrapped in one ERROR status under the plug-in id, so the
		// log keeps both.
		MarketplaceClientPlugin.logError(new Status(IStatus.ERROR, MarketplaceClientPlugin.PLUGIN_ID, message, throwable));
	}

	public static void showGenericErrorDialog() {
		// MarketplaceClientPlugin posts the dialog to the UI thread, so this can be called from a
		// background job and returns at once.
		MarketplaceClientPlugin.showError("Something went wrong. Please try again later.");
	}
}
