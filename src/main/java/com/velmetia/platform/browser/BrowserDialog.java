/*
 * Opens a modal, resizable shell that hosts a browser showing one of three pages, chosen by
 * HandlerType: the sign-in page, the sandbox info page, or a caller-given URL for LOGIN_SANDBOX.
 * showDialog builds the dialog on the UI thread, synchronously when block is set and
 * asynchronously otherwise. open then creates the shell, hands it to BrowserHandler with the page
 * URL, and, when blocking, runs an event loop until the shell is disposed. As the
 * IBrowserContainer, the dialog lets the handler close the shell, fit its height to the content
 * and read the frontend base URL.
 */
package com.velmetia.platform.browser;

import com.velmetia.platform.marketplace.client.CheckoutEnvironment;
import com.velmetia.platform.marketplace.client.HandlerType;
import com.velmetia.platform.marketplace.client.MarketplaceClientPlugin;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * A dialog that shows the page of its {@link HandlerType} in a browser.
 */
public class BrowserDialog extends Dialog implements IBrowserContainer {

	/**
	 * The width stays fixed: updateHeight changes only the height and uses this width to compute
	 * the trim.
	 */
	private static final int WIDTH = 480;
	private static final int HEIGHT = 600;

	private final HandlerType handlerType;
	private final String url;
	private Shell shell;

	private BrowserDialog(Shell parent, HandlerType handlerType, String url) {
		super(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | SWT.RESIZE);
		this.handlerType = handlerType;
		this.url = url;
		// Both login types get the "Sign in" title, and only INFO_SANDBOX gets "Sandbox".
		setText(handlerType == HandlerType.INFO_SANDBOX ? "Sandbox" : "Sign in");
	}

	public static void showDialog(Display display, HandlerType handlerType, String productId, CheckoutEnvironment environment) {
		// Passes a null url, which pageUrl and getFrontendUrl use only for LOGIN_SANDBOX.
		showDialog(display, handlerType, productId, environment, false);
	}

	public static void showDialog(Display display, HandlerType handlerType, String productId, CheckoutEnvironment environment,
			boolean block) {
		showDialog(display, handlerType, productId, environment, null, block);
	}

	/**
	 * Shows the dialog; block waits until it is closed. The url is the page of LOGIN_SANDBOX.
	 */
	public static void showDialog(Display display, HandlerType handlerType, String productId, CheckoutEnvironment environment,
			String url, boolean block) {
		// The parent shell is looked up inside the runnable, so it is fetched on the UI thread
		// from the workbench's modal dialog shell provider.
		Runnable open = () -> new BrowserDialog(PlatformUI.getWorkbench().getModalDialogShellProvider().getShell(), handlerType,
				url).open(block);
		// syncExec makes the caller wait while open(true) runs its own event loop, so with block
		// set this call returns only after the dialog closes; asyncExec returns at once.
		if (block) {
			display.syncExec(open);
		} else {
			display.asyncExec(open);
		}
	}

	private void open(boolean block) {
		// The shell field is set here, and closeBrowser and updateHeight dereference it, so both
		// assume open has already run.
		shell = new Shell(getParent(), getStyle());
		shell.setText(getText());
		shell.setLayout(new FillLayout());
		shell.setSize(WIDTH, HEIGHT);
		// FillLayout makes the browser view fill the shell, and navigation to the page starts
		// before the shell is shown.
		BrowserHandler.create(MarketplaceClientPlugin.getDefault().getBrowserEngine().newBrowser(), this, shell, pageUrl());
		shell.open();
		// This nested event loop dispatches UI events and sleeps when none are queued, until
		// closeBrowser or the user disposes the shell.
		while (block && !shell.isDisposed()) {
			if (!shell.getDisplay().readAndDispatch()) {
				shell.getDisplay().sleep();
			}
		}
	}

	private String pageUrl() {
		// The page is the given url for LOGIN_SANDBOX; otherwise it is a path under the frontend
		// base, for example the frontend URL followed by /signin for LOGIN.
		switch (handlerType) {
			case LOGIN_SANDBOX:
				return url;
			case INFO_SANDBOX:
				return getFrontendUrl() + "/sandbox/info";
			default:
				return getFrontendUrl() + "/signin";
		}
	}

	HandlerType getHandlerType() {
		return handlerType;
	}

	@Override
	public String getFrontendUrl() {
		// BrowserHandler passes this value to the session request, so a LOGIN_SANDBOX session is
		// fetched from the given url rather than from the plug-in's frontend.
		return handlerType == HandlerType.LOGIN_SANDBOX ? url : MarketplaceClientPlugin.getDefault().getFrontendUrl();
	}

	@Override
	public void closeBrowser() {
		// The user may already have closed the window by the time the sign-in job posts this call.
		if (!shell.isDisposed()) {
			shell.close();
		}
	}

	@Override
	public void updateHeight(double height) {
		// computeTrim adds the title bar and borders to a client area of WIDTH by height, so the
		// content fits exactly; the cast truncates, so 350.7 becomes 350. The current x is kept,
		// so a horizontal resize made by the user survives.
		shell.setSize(shell.getSize().x, shell.computeTrim(0, 0, WIDTH, (int) height).height);
	}
}
