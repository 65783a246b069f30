/*
 * Stand-in for the launcher library's typed HTTP error (outside code, not served): an error the
 * server names by a type, read by Gson from a JSON error body {"type": ..., "message": ...}, or
 * raised by the client itself (e.g. SERVER_UNREACHABLE).
 */
package de.yatta.eclipse.launcher.communication;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.JsonAdapter;

import java.lang.reflect.Type;

@JsonAdapter(HttpTypedException.ErrorBodyDeserializer.class)
public class HttpTypedException extends HttpException {

	private static final long serialVersionUID = 1L;

	private String message;

	public HttpTypedException(String type, Exception cause) {
		super(0, type, null, null);
		initCause(cause);
		this.message = cause == null ? null : cause.getMessage();
	}

	@Override
	public String getMessage() {
		return getType() + (message == null ? "" : ": " + message);
	}

	/** Reads a typed error body; a body without a type is no typed error (null). */
	public static final class ErrorBodyDeserializer implements JsonDeserializer<HttpTypedException> {

		@Override
		public HttpTypedException deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
			JsonObject body = json.getAsJsonObject();
			if (!body.has("type")) {
				return null;
			}
			HttpTypedException exception = new HttpTypedException(body.get("type").getAsString(), null);
			exception.message = body.has("message") ? body.get("message").getAsString() : null;
			return exception;
		}
	}
}
