/*
 * Stand-in for the launcher library's HTTP error (outside code, not served): a server answer
 * with an error status, its error type, content type and body.
 */
package de.yatta.eclipse.launcher.communication;

import java.io.IOException;

public class HttpException extends IOException {

	private static final long serialVersionUID = 1L;

	private int status;
	private String type;
	private String contentType;
	private String body;

	public HttpException(int status, String type, String contentType, String body) {
		super("HTTP " + status + (body == null ? "" : ": " + body));
		this.status = status;
		this.type = type;
		this.contentType = contentType;
		this.body = body;
	}

	public int getStatus() {
		return status;
	}

	public String getType() {
		return type;
	}

	public String getContentType() {
		return contentType;
	}

	public String getBody() {
		return body;
	}
}
