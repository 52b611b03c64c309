/*
 * Receives a plug status answer text and a status flag.
 */
package com.obvebex.tasks.callback;

public interface PlugStatusListener {
    void onPlugStatus(String result, boolean status);
}
