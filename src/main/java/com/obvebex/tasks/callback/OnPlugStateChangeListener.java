/*
 * Receives the answer to a plug state change and its status.
 */
package com.obvebex.tasks.callback;

public interface OnPlugStateChangeListener {
    void onStateChange(String result, boolean status);
}
