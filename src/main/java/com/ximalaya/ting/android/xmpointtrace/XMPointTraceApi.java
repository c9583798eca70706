package com.ximalaya.ting.android.xmpointtrace;

import android.content.Context;

/** The point-trace API's entry, one per process; the app makes it when it starts the trace. */
public class XMPointTraceApi {
    private static volatile XMPointTraceApi instance;

    public static XMPointTraceApi getInstance(Context context) {
        if (instance == null) {
            synchronized (XMPointTraceApi.class) {
                if (instance == null) {
                    instance = new XMPointTraceApi();
                }
            }
        }
        return instance;
    }
}
