/*
 * Plain stand-in for JxBrowser's network errors (a commercial renderer, not served): why an
 * address could not be loaded.
 */
package com.teamdev.jxbrowser.net;

public enum NetError {
	NAME_NOT_RESOLVED,
	CONNECTION_REFUSED,
	PROXY_CONNECTION_FAILED
}
