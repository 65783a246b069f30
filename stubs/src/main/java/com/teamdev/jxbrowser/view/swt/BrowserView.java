/*
 * Plain stand-in for JxBrowser's SWT view (a commercial renderer, not served): an SWT control
 * that renders the browser's pages with SWT's Browser widget.
 */
package com.teamdev.jxbrowser.view.swt;

import com.teamdev.jxbrowser.browser.Browser;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

public final class BrowserView extends Composite {

	public BrowserView(Composite parent, Browser browser) {
		super(parent, SWT.NONE);
		setLayout(new FillLayout());
		browser.navigation().attach(new org.eclipse.swt.browser.Browser(this, SWT.NONE));
	}
}
