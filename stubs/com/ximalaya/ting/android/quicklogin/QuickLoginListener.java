/*
 * Stand-in for the quick-login page's listener (com.ximalaya.ting.android.quicklogin); see
 * QuickLoginManager.
 */
package com.ximalaya.ting.android.quicklogin;

public interface QuickLoginListener {
    void onOpenSuccess();

    void onGetTokenFailed(int code, String message);

    void onOpenFailed(int code, String message);

    /** The user confirmed: the parameters for the one-key login ({"token": the carrier's token}). */
    void onRequestParams(QuickLoginRequest request);
}
