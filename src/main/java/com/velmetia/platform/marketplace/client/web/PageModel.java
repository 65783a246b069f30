/*
 * Gives read access to the page shown in a Browser: the current URL's query parameters, the input
 * elements with their label texts, and the session id. It can also write input values back through
 * JavaScript. Query parameters and inputs are parsed on first request and cached, and reset must
 * be called after the page changes or the old values come back. Lookups by id, name or label all
 * search the same cached list in document order and return the first hit.
 */
package com.velmetia.platform.marketplace.client.web;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.browser.Browser;

public class PageModel {
	
	public static final String JSESSIONID = "JSESSIONID";
	
	/**
	 * Matches a path segment such as ";jsessionid=ab12" in any case and captures the hex digits.
	 */
	private static final Pattern SESSION_PATTERN = 
			Pattern.compile(";jsessionid=([a-f0-9]+)", Pattern.CASE_INSENSITIVE);
		
	private final Browser browser;
	
	private final PageViewer pageViewer;
	
	/**
	 * Lazily built caches, where null means not yet parsed; reset sets both back to null.
	 */
	private transient Map<String, String> queryParameters;
	
	private transient List<FormInput> formValues;
	
	public PageModel(Browser browser, PageViewer pageViewer) {
		this.browser = browser;
		this.pageViewer = pageViewer;
	}
	
	public String getUrl() {
		return browser.getUrl();
	}
	
	public String getCookie(String name, String url) {
		return Browser.getCookie(name, url);
	}
	
	public Map<String, String> getQueryParameters() {
		if (queryParameters == null) {
			queryParameters = parseQueryParameters();
		}
		return queryParameters;
	}
	
	private Map<String, String> parseQueryParameters() {
		String url = getUrl();
		int queryStart = url.indexOf('?');
		// No "?", or a "?" as the last character, gives an empty unmodifiable map.
		if (queryStart == -1 || queryStart == url.length() - 1) {
			return Collections.emptyMap();
		}
		String query = url.substring(queryStart + 1);
		// Example: "?a=1&b&c=x%20y" yields a=1, b=null and c="x y"; a repeated key keeps its first
		// position but takes the last value.
		String[] parameters = query.split("&");
		Map<String, String> params = new LinkedHashMap<String, String>();
		for (String param : parameters) {
			int sep = param.indexOf("=");
			String key;
			String value;
			if (sep == -1) {
				key = param;
				key = decode(key);
				value = null;
			} else {
				key = param.substring(0, sep);
				key = decode(key);
				value = param.substring(sep + 1);
				value = decode(value);
			}
			params.put(key, value);
		}
		return params;
	}
	
	private String decode(String value) {
		try {
			return URLDecoder.decode(value, "UTF-8");
		} catch (UnsupportedEncodingException ex) {
			// UTF-8 is always supported
			throw new IllegalStateException(ex);
		}
	}
	
	public List<FormInput> getFormInputs() {
		if (formValues == null) {
			formValues = parsePage();
		}
		return formValues;
	}
	
	public FormInput getFormInput(String id) {
		List<FormInput> formValues = getFormInputs();
		for (FormInput formInput : formValues) {
			String inputId = formInput.getId();
			// Prefix match, so "email" finds the first input whose id starts with it, such as
			// "email12".
			if (WicketUtil.idMatches(id, inputId)) {
				return formInput;
			}
		}
		return null;
	}
	
	public FormInput getFormInputByName(String name) {
		return getFormInputByName(name, false);
	}
	
	public FormInput getFormInputByName(String name, boolean inexact) {
		List<FormInput> formValues = getFormInputs();
		for (FormInput formInput : formValues) {
			if (name.equals(formInput.getName())) {
				return formInput;
			}
		}
		if (inexact) {
			// Fallback for prefixed names: "email" also finds "form:email", but only when no input
			// has the exact name.
			String postfix = ":" + name;
			for (FormInput formInput : formValues) {
				String inputName = formInput.getName();
				if (inputName != null && inputName.endsWith(postfix)) {
					return formInput;
				}
			}
		}
		return null;		
	}
	
	public FormInput getFormInputByLabel(String label) {
		List<FormInput> formValues = getFormInputs();
		for (FormInput formInput : formValues) {
			if (label.equals(formInput.getLabel())) {
				return formInput;
			}
		}
		return null;		
	}
	
	private String getFormValue(FormInput formInput) {
		return formInput == null ? null : formInput.getValue();
	}
	
	public String getFormValue(String id) {
		FormInput formInput = getFormInput(id);
		return getFormValue(formInput);
	}
	
	public String getFormValueByName(String name) {
		return getFormValueByName(name, false);
	}

	public String getFormValueByName(String name, boolean inexact) {
		FormInput formInput = getFormInputByName(name, inexact);
		return getFormValue(formInput);
	}

	public String getFormValueByLabel(String label) {
		FormInput formInput = getFormInputByLabel(label);
		return getFormValue(formInput);
	}

	public boolean setFormValue(FormInput input, Object value) {
		// Conversion runs before the try, so an unsupported value type throws to the caller
		// instead of giving false.
		String jsValue = toJsValue(value);
		Object result = null;
		try {
			String valueAttr = "value";
			// Checkboxes are set through checked rather than value.
			if ("checkbox".equals(input.getType())) {
				valueAttr = "checked";
			}
			// Every input whose id matches is set, and every input with the same name too when the
			// input has a name; the script returns whether any was set.
			String eval = 
					"return (function(){" +
							"var elements = document.getElementsByTagName('input');" + 
							"var found = false;" + 
							"for (var i=0; i < elements.length; i++) {" + 
							"   var elem = elements[i];" + 
							"   if (elem.id == '" + escapeJs(input.getId()) + "') {" +
							"      elem." + valueAttr + "=" + jsValue + ";" +
							"      found = true;" + 
							"   }" + 
							"}";
			if (input.getName() != null) {
				eval += 
						"for (var i=0; i < elements.length; i++) {" + 
						"   var elem = elements[i];" + 
						"   if (elem.name == '" + escapeJs(input.getName()) + "') {" +
						"      elem." + valueAttr + "=" + jsValue + ";" +
						"      found = true;" + 
						"   }" + 
						"}";			
			}
			eval += 
					"return found;" +
							"})();";
			result = browser.evaluate(eval);
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
		// Any result other than true counts as failure, including null from a script that returned
		// nothing.
		if (Boolean.TRUE.equals(result)) {
			return true;
		}
		return false;
	}
	
	private String toJsValue(Object value) {
		// TODO: does not yet support the full value range
		if (value instanceof String) {
			String str = (String)value;
			return "'" + escapeJs(str) + "'";			
		} else if (value instanceof Boolean || value instanceof Number) {
			return value.toString();
		}
		throw new IllegalArgumentException();
	}
	
	// escapes text for use inside a single-quoted JavaScript string literal
	private static String escapeJs(String str) {
		if (str == null) {
			return null;
		}
		// Backslashes are doubled first so the escapes added after them are not doubled again.
		return str.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
	}
	
	private List<FormInput> parsePage() {
		// The script returns one [id, name, type, value] array per input, with checkboxes giving
		// their checked state as the value. An empty array follows, then one [for, first text]
		// array per label.
		Object[] result = (Object[])browser.evaluate(
				"return (function(){" +
						"var elements = document.getElementsByTagName('input');" + 
						"var values = [];" + 
						"for (var i=0; i < elements.length; i++) {" + 
						"   var elem = elements[i];" + 
						"   var elemValues = [elem.id, elem.name, elem.type, elem.type=='checkbox' ? elem.checked : elem.value];" + 
						"   values.push(elemValues);" + 
						"}" + 
						"values.push([]);" + // sentinel for separating the inputs from the labels 
						"var labels = document.getElementsByTagName('label');" + 
						"for (var i=0; i < labels.length; i++) {" + 
						"   var label = labels[i];" + 
						"   var labelValues = [label.getAttribute('for'), label.firstChild ? label.firstChild.nodeValue : null];" + 
						"   values.push(labelValues);" +
						"}" + 						
						"return values;" +						
						"})();");
		Map<String, FormInput> inputs = new LinkedHashMap<String, FormInput>();
		if (result != null) {
			int pos = 0;
			while (pos < result.length) {
				Object[] elemValues = (Object[])result[pos];
				// The empty separator ends the input part, and everything after it is a label
				// pair.
				if (elemValues.length == 0) {
					pos++;
					break;
				}
				FormInput input = new FormInput(elemValues);
				String id = input.getId();
				if (id == null || id.length() == 0) {
					// Inputs without an id get a random key so they are still kept, though no
					// label can point at them.
					id = UUID.randomUUID().toString();
				}
				// A repeated id replaces the earlier input but keeps its place in the order.
				inputs.put(id, input);
				pos++;
			}
			while (pos < result.length) {
				Object[] labelValues = (Object[])result[pos];
				String labelFor = (String)labelValues[0];
				String labelText = (String)labelValues[1];
				// A label applies only when its for attribute equals an input id exactly and its
				// first child has non-blank text, which is stored trimmed.
				if (labelFor != null && labelText != null && labelText.trim().length() > 0) {
					FormInput formInput = inputs.get(labelFor);
					if (formInput != null) {
						formInput.setLabel(labelText.trim());
					}
				}
				pos++;
			}
		}
		return new ArrayList<FormInput>(inputs.values());
	}
	
	public String getSessionId() {
		String urlValue = getUrl();
		try {
			URL url = new URL(urlValue);
			String path = url.getPath();
			if (path != null) {
				Matcher matcher = SESSION_PATTERN.matcher(path);
				// A session id in the URL path wins over the cookie.
				if (matcher.find()) {
					return matcher.group(1);
				}
			}
			// try cookie
			String host = url.getAuthority();
			String protocol = url.getProtocol();
			// Looks up the JSESSIONID cookie for the URL's scheme plus host and port.
			String cookie = getCookie(JSESSIONID, protocol + "://" + host);
			if (cookie == null) {
				return null;
			} 
			return cookie;			
		} catch (MalformedURLException ex) {
			// An unparsable URL gives null.
			return null;
		}
	}
	
	public void reset() {
		queryParameters = null;
		formValues = null;
	}
	
	
	public Browser getBrowser() {
		return browser;
	}
	
	public PageViewer getPageViewer() {
		return pageViewer;
	}
	
	protected void fireFormActionPerformed(String pageId, String action) {
		if (pageViewer != null) {
			pageViewer.fireFormActionPerformed(pageId, action);
		}
	}
	
	public static boolean isNull(Object value) {
		// The text "null" in any case counts the same as a real null.
		if (value == null || ((value instanceof String) && "null".equalsIgnoreCase((String)value))) {
			return true;
		}
		return false;
	}
		
	public static Boolean getBooleanValue(Object value) {
		if (value == null) {
			return null;
		} else if (value instanceof Boolean) {
			return (Boolean)value;
		} else {
			String strValue = (String)value;
			// Only "true", "yes" or "on" in any case give TRUE, and other strings give FALSE; a
			// value that is neither Boolean nor String throws ClassCastException.
			return "true".equalsIgnoreCase(strValue) || "yes".equalsIgnoreCase(strValue) ||
					"on".equalsIgnoreCase(strValue) ? Boolean.TRUE : Boolean.FALSE;
		}
	}
	
	public static Integer getIntValue(Object value) {
		if (value == null) {
			return null;
		} else if (value instanceof Integer) {
			return (Integer)value;
		} else {
			String strValue = (String)value;
			// Integer.decode accepts hex and octal forms, so "0x1F" gives 31 and "010" gives 8;
			// text it cannot read throws NumberFormatException.
			return Integer.decode(strValue);
		}
	}
}
