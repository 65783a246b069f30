package com.velmetia.platform.browser;

public interface IBrowserContainer {

	/**
	 * returns the complete frontend url.
	 */
	String getFrontendUrl();

	/**
	 * method to close the browser. Depending on implementation, this might close a tab, or maybe nothing.
	 */
	void closeBrowser();

	/**
	 * updateHeight is a method to set the height of the browser control.
	 *
	 * @param height
	 *            as double
	 */
	void updateHeight(double height);
}
