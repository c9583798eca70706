/*
 * Stand-in for the hybrid JS SDK's core (com.ximalaya.ting.android.hybridview.JsSdkCoreManager), which
 * is not served. The app only sets it up: the debug switch, and init with the class that provides
 * the app's JS actions and the app's network adapter. No page of the app runs JS actions, so this
 * stand-in asks nothing of them.
 */
package com.ximalaya.ting.android.hybridview;

import android.content.Context;

public class JsSdkCoreManager {
    private static final JsSdkCoreManager INSTANCE = new JsSdkCoreManager();

    public static JsSdkCoreManager getInstance() {
        return INSTANCE;
    }

    public void setDebug(boolean debug) {
    }

    public void init(Context context, Class<?> providerClass, INetworkAdapter networkAdapter) {
    }
}
