/*
 * Opens a URL in the workbench's external browser from any thread and passes a failure back to the
 * calling thread.
 */
package com.velmetia.platform.marketplace.client;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class ExternalBrowser {

	/**
	 * Opens the URL in the external browser of the workbench's browser support.
	 */
	public static void open(String url) throws PartInitException, MalformedURLException {
		// Parsing the URL first means a malformed URL fails on the caller's thread with
		// MalformedURLException, before any UI work.
		URL address = new URL(url);
		// The lambda cannot throw the checked exception, so this one-slot array carries it out;
		// syncExec waits for the lambda, so the slot is already set when it is read below.
		PartInitException[] failure = new PartInitException[1];
		Display.getDefault().syncExec(() -> {
			try {
				PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser().openURL(address);
			} catch (PartInitException e) {
				failure[0] = e;
			}
		});
		if (failure[0] != null) {
			throw failure[0];
		}
	}
}
