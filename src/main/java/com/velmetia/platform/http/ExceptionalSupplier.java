/*
 * Supplier whose get may throw any exception, used by ignoreErrors.
 */
package com.velmetia.platform.http;

public interface ExceptionalSupplier<T> {

    T get() throws Exception;
}
