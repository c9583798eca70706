/*
 * Stand-in for the hybrid JS SDK's core (com.ximalaya.ting.android.hybridview.JsSdkCoreManager), which
 * is not served. The app only sets it up: the debug switch, and init with the class that provides
 * the app's JS actions (made here with its no-argument constructor, as the SDK loads it) and the
 * app's network adapter. No page of the app runs JS actions, so nothing further is asked of them.
 */
package com.ximalaya.ting.android.hybridview;

import android.content.Context;

public class JsSdkCoreManager {
    private static final JsSdkCoreManager INSTANCE = new JsSdkCoreManager();

    private boolean debug;
    private Context context;
    private Object actionProvider;
    private INetworkAdapter networkAdapter;

    public static JsSdkCoreManager getInstance() {
        return INSTANCE;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void init(Context context, Class<?> providerClass, INetworkAdapter networkAdapter) {
        this.context = context.getApplicationContext();
        this.networkAdapter = networkAdapter;
        try {
            actionProvider = providerClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot load the JS action provider " + providerClass, e);
        }
    }
}
