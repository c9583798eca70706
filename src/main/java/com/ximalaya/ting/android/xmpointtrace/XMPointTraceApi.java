/*
 * Eager singleton: getInstance returns the same object for every call and every context passed.
 */
package com.ximalaya.ting.android.xmpointtrace;

import android.content.Context;

/** The point-trace API's entry, one per process; the app makes it when it starts the trace. */
public class XMPointTraceApi {
    private static final XMPointTraceApi INSTANCE = new XMPointTraceApi();

    public static XMPointTraceApi getInstance(Context context) {
        return INSTANCE;
    }
}
