/*
 * Writes one info line per call to the platform log under a fixed tag and keeps no counts.
 */
package com.ximalaya.ting.android.loginservice;

import android.util.Log;

/**
 * Login statistics: one line per login result, by biz type (1 password, 3 SMS key, 4 biz key,
 * 9 mobile key, 14 quick login) and URL.
 */
public class LoginStatLogger {
    private static final String TAG = "LoginStat";

    public static void logSuccess(int bizType, String url) {
        Log.i(TAG, "success bizType=" + bizType + " url=" + url);
    }

    public static void logFailure(int bizType, String url, int code, String msg) {
        // A null msg prints as "null" through string concatenation.
        Log.i(TAG, "failure bizType=" + bizType + " url=" + url + " code=" + code + " msg=" + msg);
    }
}
