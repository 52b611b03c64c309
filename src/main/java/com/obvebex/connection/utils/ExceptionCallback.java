/*
 * Receives a caught exception; ConnectionManager.post ignores the returned boolean.
 */
package com.obvebex.connection.utils;

public interface ExceptionCallback<E> {
    boolean onException(E e);
}
