/*
 * Request methods that the builder maps to Apache HttpClient request classes.
 */
package com.velmetia.platform.http;

public enum HttpMethod {

    GET,

    POST,

    PUT,

    DELETE,

    PATCH,

    HEAD,

    OPTIONS
}
