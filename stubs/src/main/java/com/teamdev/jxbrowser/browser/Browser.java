/*
 * Plain stand-in for a JxBrowser browser (a commercial renderer, not served): its navigation and
 * the address of the page it shows.
 */
package com.teamdev.jxbrowser.browser;

import com.teamdev.jxbrowser.navigation.Navigation;

public final class Browser {

	private final Navigation navigation = new Navigation();

	public String url() {
		return navigation.currentUrl();
	}

	public Navigation navigation() {
		return navigation;
	}
}
