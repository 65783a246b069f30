/*
 * Opens an internal workbench browser editor, binds a handler to its SWT Browser, and can maximize
 * that editor and later put it back to its earlier zoom state. create builds the editor and either
 * reuses a handler already stored on the browser or makes a new one. It can also schedule maximize
 * on the UI thread. The constructor tags the editor part with its browser id, so find can locate
 * the handler again among the active page's editors. maximize records the old state in a
 * MaximizeRestoreListener, which puts that state back when a part closes or hides or the browser
 * is disposed, and drops it if the state changes by other means.
 */
package com.velmetia.platform.marketplace.client.web;

import com.velmetia.platform.marketplace.client.MarketplaceClientPlugin;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.browser.ProgressListener;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPart3;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;
import org.eclipse.ui.internal.browser.DefaultBrowserSupport;
import org.eclipse.ui.internal.browser.InternalBrowserEditorInstance;
import org.eclipse.ui.intro.IIntroManager;
import org.eclipse.ui.intro.IIntroPart;

public class WorkbenchBrowserHandler extends BrowserHandler {

	/**
	 * Part property key under which each editor part stores its browser id; find reads the same
	 * key.
	 */
	private static final String BROWSER_ID_PART_PROPERTY = BrowserHandler.class.getName();

	/**
	 * Editor that hosts the browser; close delegates to it.
	 */
	final IWebBrowser webBrowser;

	/**
	 * Reference to the editor part, used to read and set its zoom state on its page.
	 */
	private final IWorkbenchPartReference partReference;

	/**
	 * Listener of the pending maximize, or null when nothing is to be restored; the listener
	 * clears it when it detaches.
	 */
	private MaximizeRestoreListener maximizeRestoreListener;

	private WorkbenchBrowserHandler(Browser browser, IWebBrowser webBrowser) throws PartInitException,
			MalformedURLException, IllegalAccessException {
		super(browser);
		this.webBrowser = webBrowser;
		// Runs after super has set browser: stores the editor and this handler on the browser so
		// create and find can fetch them back.
		initializeBrowser();
		IWorkbenchPart webBrowserPart = BrowserUtil.getBrowserPart(webBrowser);
		((IWorkbenchPart3) webBrowserPart).setPartProperty(BROWSER_ID_PART_PROPERTY, webBrowser.getId());
		this.partReference = webBrowserPart.getSite().getPage().getReference(webBrowserPart);
	}

	public static WorkbenchBrowserHandler create(String browserId, String title, String tooltip, String initialUrl)
			throws PartInitException, MalformedURLException, IllegalAccessException {
		return create(browserId, title, tooltip, initialUrl, false);
	}

	public static WorkbenchBrowserHandler create(String browserId, String title, String tooltip, String initialUrl,
			boolean maximize) throws PartInitException, MalformedURLException, IllegalAccessException {
		IWebBrowser webBrowser = createWebBrowser(browserId, title, tooltip, initialUrl);
		Browser browser = BrowserUtil.getBrowser(webBrowser);
		// In debug mode only, every finished page load from the local development server evaluates
		// a script that loads and starts a page debugging tool; evaluation errors are logged, not
		// thrown.
		if (MarketplaceClientPlugin.getDefault().isDebug()) {
			browser.addProgressListener(new ProgressListener() {

				@Override
				public void completed(ProgressEvent event) {
					try {
						if (browser.getUrl().startsWith("http://localhost:3000/")) {
							browser.evaluate(
									"$.getScript( \"http://getfirebug.com/releases/lite/1.2/firebug-lite-compressed.js\", function( data, textStatus, jqxhr ) {firebug.init()});");
						}
					} catch (SWTException e) {
						MarketplaceClientPlugin.logError(e);
					}
				}

				@Override
				public void changed(ProgressEvent event) {
				}
			});
		}
		BrowserHandler existingBrowserHandler = BrowserUtil.getData(browser, BrowserHandler.class);
		// Reuses the handler already attached to this browser, so one browser never gets a second
		// handler.
		WorkbenchBrowserHandler browserHandler = (existingBrowserHandler != null && existingBrowserHandler instanceof WorkbenchBrowserHandler) ? (WorkbenchBrowserHandler) existingBrowserHandler
				: new WorkbenchBrowserHandler(browser, webBrowser);

		if (maximize) {
			final Display display = browserHandler.getBrowser().getDisplay();
			// Deferred to the UI thread's queue so it runs after the current event has finished.
			display.asyncExec(new Runnable() {
				@Override
				public void run() {
					// Closes the intro part, if one is shown, before maximizing.
					closeWelcome();
					/*
					 * Run the event loop until no more events are pending, so queued async
					 * callbacks are processed before maximizing.
					 */
					while (!display.isDisposed() && display.readAndDispatch())
						;
					try {
						browserHandler.maximize();
					} catch (SWTException swtE) {
						Status status = new Status(IStatus.INFO, "com.velmetia.platform.marketplace.client",
								swtE.getMessage(), swtE);
						MarketplaceClientPlugin.logError(status);
					} catch (Exception e) {
						MarketplaceClientPlugin.logError(e);
					}
				}
			});
		}
		return browserHandler;
	}

	/**
	 * Searches only the editors of the active page in the active window. An editor matches when
	 * its stored browser id contains browserId as a substring, and its part must already exist,
	 * since getPart(false) does not create it. Returns the first matching WorkbenchBrowserHandler,
	 * or null.
	 */
	public static WorkbenchBrowserHandler find(String browserId) {
		IEditorReference[] editorReferences = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.getEditorReferences();
		for (IEditorReference editorReference : editorReferences) {
			String partProperty = editorReference.getPartProperty(BROWSER_ID_PART_PROPERTY);
			if (partProperty != null && partProperty.contains(browserId)) {
				IWorkbenchPart part = editorReference.getPart(false);
				if (part != null) {
					try {
						Browser browser = BrowserUtil.getBrowser(part);
						BrowserHandler handler = BrowserUtil.getData(browser, BrowserHandler.class);
						if (handler != null && handler instanceof WorkbenchBrowserHandler) {
							return (WorkbenchBrowserHandler) handler;
						}
					} catch (IllegalAccessException e) {
						/*
						 * ignore
						 */
					}
				}
			}
		}
		return null;
	}

	private static IWebBrowser createWebBrowser(String browserId, String title, String tooltip, String initialUrl)
			throws PartInitException, MalformedURLException, IllegalAccessException {
		int style = IWorkbenchBrowserSupport.AS_EDITOR;
		new DefaultBrowserSupport();
		IWebBrowser webBrowser = new InternalBrowserEditorInstance(browserId, style, title, tooltip);
		webBrowser.openURL(initialUrl == null ? null : new URL(initialUrl));
		return webBrowser;
	}

	private static void closeWelcome() {
		IIntroManager introManager = PlatformUI.getWorkbench().getIntroManager();
		IIntroPart introPart = introManager.getIntro();
		if (introPart != null) {
			introManager.closeIntro(introPart);
		}
		Display.getCurrent().syncExec(null);
	}

	private void initializeBrowser() throws PartInitException, MalformedURLException, IllegalAccessException {
		BrowserUtil.setData(browser, IWebBrowser.class, webBrowser);
		BrowserUtil.setData(browser, BrowserHandler.class, this);
		// Enables JavaScript, which the evaluate call in create needs.
		browser.setJavascriptEnabled(true);
	}

	/**
	 * Maximizes the browser.
	 */
	public void maximize() {
		// setZoomState returns the state before the change. Example: a part in STATE_RESTORED
		// becomes STATE_MAXIMIZED and the listener remembers STATE_RESTORED. If the part was
		// already maximized, nothing changes, no listener is made and restore does nothing.
		int targetState = IWorkbenchPage.STATE_MAXIMIZED;
		int originalState = setZoomState(partReference, targetState);
		if (originalState != targetState) {
			maximizeRestoreListener = new MaximizeRestoreListener(partReference, targetState, originalState);
		}
	}

	/**
	 * Restores the maximized browser if not already restored.
	 */
	public void restore() throws IllegalAccessException {
		// Null means no maximize is pending or it was already undone, so a second call does
		// nothing.
		if (maximizeRestoreListener != null) {
			maximizeRestoreListener.restorePart();
		}
	}

	/**
	 * Calls setPartState only when the state differs, and returns the state read before any
	 * change.
	 */
	private static int setZoomState(IWorkbenchPartReference partRef, int state) {
		IWorkbenchPage page = partRef.getPage();
		int oldState = page.getPartState(partRef);
		if (oldState != state) {
			page.setPartState(partRef, state);
		}
		return oldState;
	}

	/**
	 * Lives from a maximize until the first event that ends it; it listens to the browser's resize
	 * and dispose events and to the page's part events.
	 */
	private final class MaximizeRestoreListener implements ControlListener, DisposeListener, IPartListener2 {

		private final IWorkbenchPartReference browserPartReference;

		private final int watchedState;

		private final int restoreState;

		public MaximizeRestoreListener(IWorkbenchPartReference browserPartReference, int watchedState, int restoreState) {
			this.browserPartReference = browserPartReference;
			this.watchedState = watchedState;
			this.restoreState = restoreState;
			// Registers itself on creation; dispose removes all three registrations.
			browser.addControlListener(this);
			browser.addDisposeListener(this);
			browserPartReference.getPage().addPartListener(this);
		}

		@Override
		public void partActivated(IWorkbenchPartReference partRef) {
		}

		@Override
		public void partBroughtToTop(IWorkbenchPartReference partRef) {
		}

		/**
		 * partRef is not compared, so closing any part on the page puts the browser part back to
		 * restoreState.
		 */
		@Override
		public void partClosed(IWorkbenchPartReference partRef) {
			restorePart();
		}

		@Override
		public void partDeactivated(IWorkbenchPartReference partRef) {
		}

		@Override
		public void partOpened(IWorkbenchPartReference partRef) {
		}

		/**
		 * Same as closing: any hidden part restores the browser part's earlier state.
		 */
		@Override
		public void partHidden(IWorkbenchPartReference partRef) {
			restorePart();
		}

		@Override
		public void partVisible(IWorkbenchPartReference partRef) {
		}

		@Override
		public void partInputChanged(IWorkbenchPartReference partRef) {
		}

		/**
		 * If the browser widget goes away, the part state is still put back.
		 */
		@Override
		public void widgetDisposed(DisposeEvent e) {
			restorePart();
		}

		@Override
		public void controlMoved(ControlEvent e) {
		}

		/**
		 * A resize while the part is still maximized is ignored. Once its state differs from
		 * watchedState, the listener detaches without changing the state again.
		 */
		@Override
		public void controlResized(ControlEvent e) {
			IWorkbenchPage browserPage = getPage();
			if (browserPage != null) {
				int currentState = browserPage.getPartState(browserPartReference);
				if (currentState != watchedState) {
					dispose();
				}
			}
		}

		/**
		 * A null page means the part is gone; the listener detaches and callers skip the state
		 * change.
		 */
		private IWorkbenchPage getPage() {
			IWorkbenchPage browserPage = browserPartReference.getPage();
			if (browserPage == null) {
				dispose();
			}
			return browserPage;
		}

		/**
		 * Detaches before setPartState, so events raised by that state change are not handled by
		 * this listener again.
		 */
		protected void restorePart() {
			dispose();
			IWorkbenchPage browserPage = getPage();
			if (browserPage != null) {
				browserPage.setPartState(browserPartReference, restoreState);
			}
		}

		protected void dispose() {
			// Clears the outer field only if it still points here, so a listener from a later
			// maximize is kept.
			if (maximizeRestoreListener == this) {
				maximizeRestoreListener = null;
			}
			Browser browser = WorkbenchBrowserHandler.this.browser;
			// Skips widget listener removal on a disposed browser; part listener removal still
			// runs when the page exists.
			if (!browser.isDisposed()) {
				browser.removeDisposeListener(this);
				browser.removeControlListener(this);
			}
			IWorkbenchPage browserPage = browserPartReference.getPage();
			if (browserPage != null) {
				browserPage.removePartListener(this);
			}
		}
	}

	@Override
	public void close() {
		// Closes the whole editor through the IWebBrowser, not only the Browser widget.
		webBrowser.close();
	}

	public IWebBrowser getWebBrowser() {
		return webBrowser;
	}
}
