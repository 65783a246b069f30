/*
 * Plain stand-in for the JxBrowser engine (a commercial renderer, not served): it makes browsers
 * whose pages SWT's Browser widget renders. It needs no licence key.
 */
package com.teamdev.jxbrowser.engine;

import com.teamdev.jxbrowser.browser.Browser;

public final class Engine {

	private Engine() {
	}

	public static Engine newInstance() {
		return new Engine();
	}

	public Browser newBrowser() {
		return new Browser();
	}
}
