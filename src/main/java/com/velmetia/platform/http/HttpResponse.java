/*
 * Holds an HTTP status code together with an optional typed body; both values are fixed at
 * construction.
 */
package com.velmetia.platform.http;

import java.util.Optional;

public class HttpResponse<T> {

    private final int statusCode;

    private final Optional<T> body;

    public HttpResponse(final int statusCode, final Optional<T> body) {
        this.statusCode = statusCode;
        this.body = body;
    }

    public int getStatusCode() {
        return this.statusCode;
    }

    public Optional<T> getBody() {
        return this.body;
    }
}
