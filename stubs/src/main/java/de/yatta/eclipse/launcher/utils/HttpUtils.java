/*
 * Stand-in for the launcher library's HTTP helpers (outside code, not served):
 * application/x-www-form-urlencoded coding in UTF-8.
 */
package de.yatta.eclipse.launcher.utils;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

public class HttpUtils {

	/** Encodes a form value; null becomes the empty string. */
	public static String urlEncode(String value) {
		return value == null ? "" : URLEncoder.encode(value, StandardCharsets.UTF_8);
	}

	public static String toFormUrlEncoded(Map<String, String> parameters) {
		return parameters.entrySet().stream().map(e -> urlEncode(e.getKey()) + "=" + urlEncode(e.getValue()))
				.collect(Collectors.joining("&"));
	}

	/** Decodes a form; a name without "=" gets the empty string. */
	public static Map<String, String> fromFormUrlEncoded(String form) {
		Map<String, String> parameters = new LinkedHashMap<>();
		if (form == null) {
			return parameters;
		}
		for (String pair : form.trim().split("&")) {
			if (!pair.isEmpty()) {
				int separator = pair.indexOf('=');
				String name = separator < 0 ? pair : pair.substring(0, separator);
				String value = separator < 0 ? "" : pair.substring(separator + 1);
				parameters.put(URLDecoder.decode(name, StandardCharsets.UTF_8),
						URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
		}
		return parameters;
	}
}
