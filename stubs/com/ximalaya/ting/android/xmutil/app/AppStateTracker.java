/*
 * Stand-in for the vendor's app-state tracker (com.ximalaya.ting.android.xmutil), which is not
 * served. The app only sets it up (init) and asks it nothing, so it keeps the application context.
 */
package com.ximalaya.ting.android.xmutil.app;

import android.content.Context;

public class AppStateTracker {
    private static Context context;

    public static void init(Context context) {
        AppStateTracker.context = context.getApplicationContext();
    }
}
