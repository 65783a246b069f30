/*
 * Unchecked exception for transport, JSON parse and close failures, wrapping the cause where
 * given.
 */
package com.velmetia.platform.http;

public class HttpCommunicationException extends RuntimeException {

    private static final long serialVersionUID = 1639618237683870231L;

    public HttpCommunicationException() {
        super();
    }

    public HttpCommunicationException(final Exception e) {
        super(e);
    }

    public HttpCommunicationException(final String message) {
        super(message);
    }
}
