/*
 * Wraps one SWT Browser that every method reads or drives, for navigation, form POSTs and editing
 * the current URL. Instances come from the static factories: one family hands off to
 * WorkbenchBrowserHandler, and the other builds a Browser inside a given Composite. Typed data is
 * attached to the browser through BrowserUtil. PageViewer objects made here share the same
 * Browser, so their listeners and close handling stay tied to it.
 */
package com.velmetia.platform.marketplace.client.web;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PartInitException;

public class BrowserHandler {
	
	/**
	 * Set once in the constructor and passed to every PageViewer this handler creates.
	 */
	protected final Browser browser;

	public static BrowserHandler create(String browserId, String title, String tooltip, String initialUrl) throws PartInitException, MalformedURLException, IllegalAccessException {
		return create(browserId, title, tooltip, initialUrl, false);
	}

	public static BrowserHandler create(String browserId, String title, String tooltip, String initialUrl, boolean maximize) throws PartInitException, MalformedURLException, IllegalAccessException {
		return WorkbenchBrowserHandler.create(browserId, title, tooltip, initialUrl, maximize);
	}

	public static BrowserHandler create(Composite parent, String tooltip, String initialUrl) throws PartInitException, MalformedURLException, IllegalAccessException {
		// The browser is created straight in parent with no style bits; tooltip and URL are
		// optional and skipped when null.
		Browser browser = new Browser(parent, SWT.NONE);
		if (tooltip != null) {
			browser.setToolTipText(tooltip);
		}
		if (initialUrl != null) {
			browser.setUrl(initialUrl);
		}
		return new BrowserHandler(browser);
	}
	
	protected BrowserHandler(Browser browser) {
		this.browser = browser;
	}

	public Browser getBrowser() {
		return browser;
	}

	public String getUrl() {
		return browser.getUrl();
	}

	public void close() {
		// Only hides the widget without disposing it, so it can be shown again and its attached
		// data stays.
		browser.setVisible(false);
	}
	
	public void close(PageViewer pageViewer) {
		// With a viewer, closing is left to that viewer's CloseHandler; if the viewer has none,
		// nothing is hidden.
		if (pageViewer != null) {
			pageViewer.close();
		} else {
			close();
		}
	}
	
	public void setUrl(String url) {
		browser.setUrl(url);
	}
	
	public boolean setUrl(String url, String postData, String[] headers) {
		return browser.setUrl(url, postData, headers);
	}
	
	public boolean setUrl(String url, Map<String, String> postData) {
		// An empty or missing form becomes a plain navigation, and true is returned without asking
		// the browser for a result.
		if (postData == null || postData.isEmpty()) {
			setUrl(url);
			return true;
		}
		StringBuilder postBody = new StringBuilder();
		Set<Entry<String, String>> entrySet = postData.entrySet();
		for (Entry<String, String> entry : entrySet) {
			String key = entry.getKey();
			String value = entry.getValue();
			try {
				// Example: {q="a b", n="1"} becomes the body "q=a+b&n=1", with pairs in the map's
				// iteration order.
				key = URLEncoder.encode(key, "UTF-8");
				value = URLEncoder.encode(value, "UTF-8");
			} catch (UnsupportedEncodingException ex) {
				// ignore -> UTF-8 is definitively supported
			}
			if (postBody.length() > 0) {
				postBody.append("&");
			}
			postBody.append(key).append("=").append(value);
		}
		// The form content type lets the server read the body as form fields.
		return setUrl(url, postBody.toString(), new String[]{"Content-Type: application/x-www-form-urlencoded"});
	}
	
	public boolean back() {
		return browser.back();
	}
	
	public boolean forward() {
		return browser.forward();
	}
	
	public boolean isBackEnabled() {
		return browser.isBackEnabled();
	}
	
	public boolean isForwardEnabled() {
		return browser.isForwardEnabled();
	}
	
	public void refresh() {
		browser.refresh();
	}
	
	public void stop() {
		browser.stop();
	}
	
	public <O> O getData(Class<O> type) {
		return BrowserUtil.getData(browser, type);
	}
	
	public <O> O getData(Class<O> type, String qualifier) {
		return BrowserUtil.getData(browser, type, qualifier);
	}
	
	public <T> void setData(T data) {
		BrowserUtil.setData(browser, data);
	}
	
	public <T> void setData(Class<? super T> type, T data) {
		BrowserUtil.setData(browser, type, data);
	}
	
	public <T> void setData(Class<? super T> type, String qualifier, T data) {
		BrowserUtil.setData(browser, type, qualifier, data);
	}
	
	public PageViewer createPageViewer() {
		return createPageViewer(browser);
	}
	
	public PageViewer createPageViewer(Composite control) {
		return new PageViewer(browser, control);
	}
	
	public void removeGetParameter(String parameterName) {
	    String url = getUrl();
	    // Matches "?name" or "&name" with an optional "=value" that stops before the next "&" or
	    // the end, so only the exact name is taken: "ab=1" is left alone when removing "a".
	    Pattern pattern = Pattern.compile("(\\?|\\&)" + parameterName + "(=(.*?))?(?=(&|$))");
	    Matcher matcher = pattern.matcher(url);
	    StringBuffer buffer = new StringBuffer();
	    while (matcher.find()) {
	        String found = matcher.group();
	        String replacement = "";
	        // A parameter right after "?" gives the "?" back so the query marker survives; later
	        // parameters are dropped together with their "&".
	        if (found.contains("?")) {
	          replacement = "?";
	        }
	        matcher.appendReplacement(buffer, replacement);
	    }
	    matcher.appendTail(buffer);


	    Pattern correctionNeededPattern = Pattern.compile("\\?\\&");
	    Matcher correctionNeededMatcher = correctionNeededPattern.matcher(buffer.toString());
	    StringBuffer correctedBuffer = new StringBuffer();
	    if (correctionNeededMatcher.find()) {
	        correctionNeededMatcher.appendReplacement(correctedBuffer, "?");
	    }
	    correctionNeededMatcher.appendTail(correctedBuffer);

	    // The edited URL is loaded at once, so the page reloads.
	    setUrl(correctedBuffer.toString());
	}
}
