/*
 * Shows a marketplace web page inside an Eclipse editor tab, creating the browser from the
 * plugin's shared engine and handing page handling to BrowserHandler. createPartControl picks one
 * of two layouts: an address bar above a browser when the showAddressbar system property is
 * "true", otherwise a product page built from the plugin's frontend URL, the requested solution id
 * and an environment. The static show and find methods locate the editor by its ID or by the
 * shared NoEditorInput instance, so every open reuses that one input object. The part never saves
 * and never reports itself dirty.
 */
package com.velmetia.platform.browser;

import com.teamdev.jxbrowser.engine.Engine;
import com.teamdev.jxbrowser.view.swt.BrowserView;
import com.velmetia.platform.marketplace.client.MarketplaceClientPlugin;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.EditorPart;

public class BrowserPart extends EditorPart implements IBrowserContainer {

	/**
	 * One shared input instance; find() looks the editor up by this object, so show() must open
	 * editors with this same instance for find() to see them.
	 */
	private static final NoEditorInput EDITOR_INPUT = new NoEditorInput();
	public static final String ID = "com.velmetia.platform.browser.BrowserPart";

	private BrowserHandler browserHandler;

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		setSite(site);
		setInput(input);
		setPartName(getTitle());
	}

	@Override
	public void createPartControl(Composite parent) {
		// Each call creates a new Browser on this engine.
		Engine engine = MarketplaceClientPlugin.getDefault().getBrowserEngine();

		// the address bar is shown when the showAddressbar system property is "true"
		if ("true".equals(System.getProperty("showAddressbar"))) {
			// default url when addressbar is true
			String url = "https://google.com";
			// Created before BrowserHandler.create builds the view, so it sits above the browser
			// in the one-column grid.
			Text addressBar = new Text(parent, SWT.SINGLE);
			addressBar.setText(url);
			this.browserHandler = BrowserHandler.create(engine.newBrowser(), this, parent, url);

			// set layout
			BrowserView view = browserHandler.getBrowserView();
			// One column with zero margins, so the browser reaches the edges of the tab.
			GridLayout layout = new GridLayout(1, false);
			layout.marginHeight = 0;
			layout.marginWidth = 0;

			parent.setLayout(layout);
			// The view takes all spare space; the address bar keeps default layout data and stays
			// one line high.
			GridData layoutData = new GridData(GridData.FILL, GridData.FILL, true, true);
			view.setLayoutData(layoutData);
			// TRAVERSE_RETURN is the Enter key; the typed text is loaded as is, without adding a
			// scheme.
			addressBar.addListener(SWT.Traverse, event -> {
				if (event.detail == SWT.TRAVERSE_RETURN) {
					browserHandler.getBrowser().navigation().loadUrl(addressBar.getText());
				}

			});

		} else {
			// on default we show marketplace product browser
			String productId = (String) MarketplaceClientPlugin.getDefault().getSolutionIdToRequest().get("solutionId");
			String environment = (String) MarketplaceClientPlugin.getDefault().getSolutionIdToRequest()
					.get("environment");
			// A missing environment falls back to "live": solutionId "abc" with no environment
			// gives <frontend>/product/abc/live.
			if (environment == null) {
				environment = "live";
			}

			String url = MarketplaceClientPlugin.getDefault().getFrontendUrl() + "/product/" + productId + "/" + environment;
			this.browserHandler = BrowserHandler.create(engine.newBrowser(), this, parent, url);
		}
	}

	@Override
	public void showBusy(boolean busy) {
		super.showBusy(busy);
	}

	/**
	 * Height requests, such as those from ErrorHandler, are ignored because the editor's size
	 * comes from the workbench layout.
	 */
	@Override
	public void updateHeight(double height) {
		// nothing to do
	}

	@Override
	public void doSave(IProgressMonitor monitor) {
		// nothing
	}

	@Override
	public void doSaveAs() {
		// nothing
	}

	@Override
	public boolean isDirty() {
		// Never dirty, so the workbench never prompts to save, in line with the empty save
		// methods.
		return false;
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}

	@Override
	public void setFocus() {
		// Needs createPartControl to have run first; browserHandler is null until then.
		browserHandler.getBrowserView().setFocus();
	}

	public BrowserHandler getBrowserHandler() {
		return browserHandler;
	}

	@Override
	public void closeBrowser() {
		final IWorkbenchPage page = getSite().getPage();
		if (page != null) {
			// The false flag closes the editor without a save prompt.
			page.closeEditor(this, false);
		}
	}

	// find a browserPart if they exists or create one
	static BrowserPart show() {
		try {
			IWorkbenchPage activePage = PlatformUI.getWorkbench()
					.getActiveWorkbenchWindow()
					.getActivePage();
			// A null input with MATCH_ID matches open editors by id alone.
			IEditorReference[] references = activePage.findEditors(null, BrowserPart.ID, IWorkbenchPage.MATCH_ID);
			final IEditorPart showEditor;
			// With no match a new editor is opened and activated; otherwise the first match is
			// restored if needed and brought to the front.
			if (references.length == 0) {
				showEditor = activePage.openEditor(EDITOR_INPUT, BrowserPart.ID, true);
			} else {
				showEditor = references[0].getEditor(true);
				activePage.showEditor(references[0]);
			}
			// Any part that is not a BrowserPart is turned into a RuntimeException.
			if (showEditor instanceof BrowserPart) {
				return (BrowserPart) showEditor;
			}
			throw new RuntimeException("Unable to create Browser Window");
		} catch (PartInitException e) {
			throw new RuntimeException("Error while creating browser window", e);
		}
	}

	/**
	 * Returns null when no editor uses the shared input; unlike show(), it never opens one.
	 */
	static BrowserPart find() {
		final IEditorPart editor = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.findEditor(EDITOR_INPUT);
		if (editor == null) {
			return null;
		}
		if (editor instanceof BrowserPart) {
			return (BrowserPart) editor;
		}
		throw new RuntimeException("Unable to create Browser Window");
	}

	/**
	 * exists() false and a null persistable keep the workbench from listing or restoring this
	 * input across sessions; getName also serves as the tooltip.
	 */
	private static final class NoEditorInput implements IEditorInput {

		@Override
		public <T> T getAdapter(Class<T> adapter) {
			return null;
		}

		@Override
		public String getToolTipText() {
			return getName();
		}

		@Override
		public IPersistableElement getPersistable() {
			return null;
		}

		@Override
		public String getName() {
			return "Checkout";
		}

		@Override
		public ImageDescriptor getImageDescriptor() {
			return null;
		}

		@Override
		public boolean exists() {
			return false;
		}
	}

	@Override
	public String getFrontendUrl() {
		return MarketplaceClientPlugin.getDefault().getFrontendUrl();
	}
}
