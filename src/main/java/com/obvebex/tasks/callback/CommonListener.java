/*
 * Receives a text result and a status flag from a task.
 */
package com.obvebex.tasks.callback;

public interface CommonListener {
    void onResult(String result, boolean status);
}
