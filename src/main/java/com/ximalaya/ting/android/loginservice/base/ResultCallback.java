/*
 * Two-way outcome of a request: one typed success value, or an int error code with a message.
 */
package com.ximalaya.ting.android.loginservice.base;

/**
 * The result of a login request, delivered on the main thread.
 */
public interface ResultCallback<T> {
    void onSuccess(T result);

    void onError(int code, String message);
}
