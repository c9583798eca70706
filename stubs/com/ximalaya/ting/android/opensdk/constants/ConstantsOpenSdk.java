/*
 * Stand-in for the open SDK's debug switch (com.ximalaya.ting.android.opensdk.constants), which is
 * not served. Off, as in a release build.
 */
package com.ximalaya.ting.android.opensdk.constants;

public class ConstantsOpenSdk {
    public static boolean isDebug = false;
}
