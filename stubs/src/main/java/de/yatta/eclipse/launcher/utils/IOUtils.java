/*
 * Stand-in for the launcher library's stream helpers (outside code, not served).
 */
package de.yatta.eclipse.launcher.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.stream.Collectors;

public class IOUtils {

	private static final IOUtils INSTANCE = new IOUtils();

	public static IOUtils get() {
		return INSTANCE;
	}

	/** Reads the rest of the stream; lines are joined with "\n". */
	public String readStringFromStream(BufferedReader reader) throws IOException {
		try {
			return reader.lines().collect(Collectors.joining("\n"));
		} catch (java.io.UncheckedIOException e) {
			throw e.getCause();
		}
	}
}
