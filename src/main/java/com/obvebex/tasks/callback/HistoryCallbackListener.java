/*
 * Receives a history result text, its state flag and an int type.
 */
package com.obvebex.tasks.callback;

public interface HistoryCallbackListener {
    void onResult(String result, boolean state, int type);
}
