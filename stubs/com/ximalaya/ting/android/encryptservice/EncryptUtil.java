/*
 * Stand-in for com.ximalaya.ting.android.encryptservice.EncryptUtil, the vendor's encryption-service
 * SDK (not served; native). The project only sets it up (getInstance(Context).init(Context)) and
 * calls none of its encryption, so this is a plain stand-in with those two members.
 */
package com.ximalaya.ting.android.encryptservice;

import android.content.Context;

public class EncryptUtil {
    private static volatile EncryptUtil instance;

    public static EncryptUtil getInstance(Context context) {
        if (instance == null) {
            synchronized (EncryptUtil.class) {
                if (instance == null) {
                    instance = new EncryptUtil();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
    }
}
