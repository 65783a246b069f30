/*
 * Stand-in for the launcher library's account pass (outside code, not served): the pass the
 * stored account session is encrypted with, bound to the local user account.
 */
package de.yatta.eclipse.launcher.utils;

public class AccountPass {

	public static String getAccountPass() {
		return System.getProperty("user.name") + "@" + System.getProperty("user.home");
	}
}
