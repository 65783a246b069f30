/*
 * Stand-in for the launcher library's typed HTTP error (outside code, not served): an error the
 * server names by a type, read by Gson from a JSON error body ({"type": ..., "message": ...}) or
 * raised by the client itself (e.g. SERVER_UNREACHABLE).
 */
package de.yatta.eclipse.launcher.communication;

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
}
