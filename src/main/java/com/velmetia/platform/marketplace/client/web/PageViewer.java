/*
 * Ties a Browser and a Composite to form-action listeners and an optional close handler. PageModel
 * forwards form actions into fireFormActionPerformed, which calls each listener in the order they
 * were added. BrowserHandler.close(PageViewer) leads to close, which hands the viewer to the
 * CloseHandler.
 */
package com.velmetia.platform.marketplace.client.web;

import com.velmetia.platform.marketplace.client.MarketplaceClientPlugin;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Composite;

public class PageViewer {
	
	private final Browser browser;
	private final Composite control;
	private List<FormActionListener> formActionListeners;
	private CloseHandler closeHandler;
	
	protected PageViewer(Browser browser, Composite control) {
		this.browser = browser;
		this.control = control;
	}

	public Browser getBrowser() {
		return browser;
	}
	
	public Composite getControl() {
		return control;
	}

	public void addFormActionListener(FormActionListener listener) {
		if (formActionListeners == null) {
			// Created on the first add; until then firing and removing do nothing.
			formActionListeners = new ArrayList<PageViewer.FormActionListener>();
		}
		formActionListeners.add(listener);
	}
	
	public void removeFormActionListener(FormActionListener listener) {
		if (formActionListeners != null) {
			formActionListeners.remove(listener);
		}
	}
	
	protected void fireFormActionPerformed(String pageId, String action) {
		if (formActionListeners == null) {
			return;
		}
		for (FormActionListener formActionListener : formActionListeners) {
			try {
				formActionListener.actionPerformed(this, pageId, action);
			} catch (RuntimeException ex) {
				MarketplaceClientPlugin.logError(ex);
			}
		}
	}
	
	public CloseHandler getCloseHandler() {
		return closeHandler;
	}
	
	public void setCloseHandler(CloseHandler closeHandler) {
		this.closeHandler = closeHandler;
	}
	
	protected void close() {
		if (closeHandler != null) {
			closeHandler.close(this);
		}
	}
	
	public interface FormActionListener {
		
		/**
		 * formId receives the page id passed to fireFormActionPerformed.
		 */
		public void actionPerformed(PageViewer pageViewer, String formId, String actionId);
		
	}
	
	public interface CloseHandler {
		
		public void close(PageViewer pageViewer);
		
	}

}
