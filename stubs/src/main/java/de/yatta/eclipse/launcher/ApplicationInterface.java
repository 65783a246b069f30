/*
 * Stand-in for the launcher library's application interface (outside code, not served): the
 * application that hosts the requests hands in its implementation.
 */
package de.yatta.eclipse.launcher;

import java.util.logging.Level;

public interface ApplicationInterface {

	/** The base URL of the marketplace server the requests are sent to. */
	String getServerUrl();

	void storeSessionLoggedIn(boolean loggedIn);

	void log(Level level, String message);
}
