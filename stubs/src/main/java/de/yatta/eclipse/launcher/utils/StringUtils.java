/*
 * Stand-in for the launcher library's string helpers (outside code, not served).
 */
package de.yatta.eclipse.launcher.utils;

public class StringUtils {

	public static String toFirstUpper(String text) {
		if (text == null || text.isEmpty()) {
			return text;
		}
		return Character.toUpperCase(text.charAt(0)) + text.substring(1);
	}
}
