/*
 * Callback for the start, result or failure message of a request.
 */
package com.daldato.common.toolbox.v2;

public interface ToolboxRestCallback<T> {
    void onStart();
    void onSuccess(int requestId, T results);
    void onFail(int requestId, String msg);
}
