/*
 * Plain stand-in for JxBrowser's navigation-finished event (a commercial renderer, not served):
 * fired when a page is loaded, or when its address could not be reached (an error page).
 */
package com.teamdev.jxbrowser.navigation.event;

import com.teamdev.jxbrowser.frame.Frame;
import com.teamdev.jxbrowser.navigation.Navigation;
import com.teamdev.jxbrowser.net.NetError;

public final class NavigationFinished {

	private final Navigation navigation;
	private final Frame frame;
	private final NetError error;

	public NavigationFinished(Navigation navigation, Frame frame, NetError error) {
		this.navigation = navigation;
		this.frame = frame;
		this.error = error;
	}

	public boolean isErrorPage() {
		return error != null;
	}

	public NetError error() {
		return error;
	}

	public Frame frame() {
		return frame;
	}

	public Navigation navigation() {
		return navigation;
	}
}
