/*
 * Stand-in for the vendor's app-state tracker (com.ximalaya.ting.android.xmutil), which is not
 * served. The app only sets it up (init) and asks it nothing, so there is nothing for it to do.
 */
package com.ximalaya.ting.android.xmutil.app;

import android.content.Context;

public class AppStateTracker {
    public static void init(Context context) {
    }
}
