/*
 * Stand-in for the open SDK's constants (com.ximalaya.ting.android.opensdk.constants), which are not
 * served: the server environment that the app sets for the SDKs that read it.
 */
package com.ximalaya.ting.android.opensdk.constants;

public class BaseConstants {
    /** 1 = release servers (the app sets 2 for env 0, 1 for env 1 and 6 for env 2). */
    public static int environmentId = 1;
}
