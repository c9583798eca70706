/*
 * Moves callback calls onto the given Handler's thread by posting one Runnable per result. The
 * callback is null-checked only when the Runnable runs, so a null callback just drops the result.
 * Results posted from one thread arrive in posting order.
 */
package com.ximalaya.ting.android.loginservice;

import android.os.Handler;

import com.ximalaya.ting.android.loginservice.base.ResultCallback;

/**
 * Delivers request results to their callbacks on the handler's (main) thread.
 */
public class ResultDispatcher {
    private final Handler handler;

    public ResultDispatcher(Handler handler) {
        this.handler = handler;
    }

    public <T> void dispatchSuccess(final ResultCallback<T> callback, final T data) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(data);
                }
            }
        });
    }

    public <T> void dispatchError(final int code, final String msg, final ResultCallback<T> callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onError(code, msg);
                }
            }
        });
    }
}
