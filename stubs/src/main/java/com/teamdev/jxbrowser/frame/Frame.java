/*
 * Plain stand-in for a JxBrowser frame (a commercial renderer, not served): the main frame of a
 * browser's page.
 */
package com.teamdev.jxbrowser.frame;

import com.teamdev.jxbrowser.navigation.Navigation;

public final class Frame {

	private final Navigation navigation;

	public Frame(Navigation navigation) {
		this.navigation = navigation;
	}

	public void loadUrl(String url) {
		navigation.loadUrl(url);
	}
}
