/*
 * Matches element ids by prefix, and a null actual id never matches.
 */
package com.velmetia.platform.marketplace.client.web;

public class WicketUtil {
	
	public static boolean idMatches(String expectedId, String actualId) {
		if (actualId != null && actualId.startsWith(expectedId)) {
			return true;
		}		
		return false;
	}

}
