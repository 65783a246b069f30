/*
 * Unchecked exception raised when a request cannot be built: no URL, an unsupported method or a
 * body on a method without one.
 */
package com.velmetia.platform.http;

public class HttpConfigurationException extends RuntimeException {

    private static final long serialVersionUID = 2362950866430135591L;

    public HttpConfigurationException() {
        super();
    }

    public HttpConfigurationException(final Exception e) {
        super(e);
    }

    public HttpConfigurationException(final String message) {
        super(message);
    }
}
