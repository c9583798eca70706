/*
 * Stand-in for the quick-login page's settings hook (com.ximalaya.ting.android.quicklogin): the app
 * hands the carrier SDK's auth-page settings (com.chuanglan.shanyan_sdk.f.b).
 */
package com.ximalaya.ting.android.quicklogin;

public interface QuickLoginUiProvider {
    Object getUiConfig();
}
