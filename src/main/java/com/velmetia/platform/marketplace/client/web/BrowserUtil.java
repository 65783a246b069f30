/*
 * Reads objects out of workbench browser classes by field name through reflection, and stores
 * typed values in an SWT Browser's data map. getBrowser goes from an IWebBrowser to its "part"
 * field, then that part's "webBrowser" field, then its "browser" field, and gives null if any step
 * is missing. getData and setData build the same key, so they meet only when given the same class
 * and qualifier.
 */
package com.velmetia.platform.marketplace.client.web;

import java.lang.reflect.Field;

import org.eclipse.swt.browser.Browser;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.browser.IWebBrowser;

public class BrowserUtil {
	
    public static Browser getBrowser(IWebBrowser webBrowser) throws IllegalArgumentException, IllegalAccessException {
    	IWorkbenchPart part = getBrowserPart(webBrowser);
    	if (part != null) {
    		return getBrowser(part);
    	}
    	return null;
    }
        
    public static Browser getBrowser(IWorkbenchPart part) throws IllegalAccessException {
    	Object browserViewer = get(part, "webBrowser", null);
    	if (browserViewer != null) {
    		return get(browserViewer, "browser", Browser.class);
    	}
    	return null;
    }

    public static IWorkbenchPart getBrowserPart(IWebBrowser webBrowser) throws IllegalAccessException {
    	return get(webBrowser, "part", IWorkbenchPart.class);
    }
    
    /**
     * setAccessible lets private fields be read; the field's type was already checked against
     * fieldClass, so the cast only matches what findField allowed.
     */
    private static <T> T get(Object object, String fieldName, Class<T> fieldClass) throws IllegalAccessException {
    	Field field = findField(object.getClass(), fieldName, fieldClass);
    	if (field != null) {
    		field.setAccessible(true);	
    		Object rawValue = field.get(object);    		
    		return fieldClass == null ? (T)rawValue : fieldClass.cast(rawValue);
    	}
    	return null;
    }
    
    private static Field findField(Class<?> clazz, String fieldName, Class<?> fieldClass) {
    	// Walks up the superclasses, and the first declared field with a matching name and
    	// assignable type wins; a name match with the wrong type is skipped and the search goes
    	// on.
    	while (clazz != Object.class) {
	    	for (Field field : clazz.getDeclaredFields()) {
	    		if (field.getName().equals(fieldName)) {
	    			if (fieldClass == null || fieldClass.isAssignableFrom(field.getType())) {
	    				return field;
	    			}
	    		}
	    	}
	    	clazz = clazz.getSuperclass();
    	}
    	return null;
    }
	
	@SuppressWarnings("unchecked")
	public static <O> O getData(Browser browser, Class<O> type) {
		return getData(browser, type, null);
	}
	
	public static <O> O getData(Browser browser, Class<O> type, String qualifier) {
		try {
			// Example: type String with qualifier "x" gives the key "java.lang.String:x", and
			// without a qualifier just "java.lang.String".
			String key = qualifier == null ? type.getName() : type.getName() + ":" + qualifier;
		    Object data = browser.getData(key);
		    // A missing entry or one of another type gives null, as does any exception, which is
		    // only printed.
		    if (!type.isInstance(data)) {
		    	return null;
		    }
		    return type.cast(data);		    	  
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	@SuppressWarnings("unchecked")
	public static <T> void setData(Browser browser, T data) {
		// Keys by the runtime class, so a stored ArrayList is found by ArrayList.class but not by
		// List.class; data must not be null.
		Class<T> dataClass = (Class<T>) data.getClass();		
		setData(browser, dataClass, data);
	}

	public static <T> void setData(Browser browser, Class<? super T> type, T data) {
		setData(browser, type, null, data);
	}
	
	public static <T> void setData(Browser browser, Class<? super T> type, String qualifier, T data) {
		try {
			String key = qualifier == null ? type.getName() : type.getName() + ":" + qualifier;						
		    browser.setData(key, data);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
    public static void deleteCookie(String name, String url) {
    	// Overwrites the cookie with an empty value and a past expiry so the browser drops it.
    	Browser.setCookie(name + "=; expires=Thu, 01-Jan-1970 00:00:01 GMT", url);
    }
    
}
