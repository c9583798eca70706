/*
 * Stand-in for the quick-login page's init callback (com.ximalaya.ting.android.quicklogin): told
 * once, on the main thread, whether the carrier SDK is ready.
 */
package com.ximalaya.ting.android.quicklogin;

public interface QuickLoginInitCallback {
    void onInitSuccess();

    void onInitFailed(int code, String message);
}
