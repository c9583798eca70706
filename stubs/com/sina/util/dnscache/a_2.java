/*
 * Stand-in for the HTTP DNS cache (com.sina.util.dnscache; the code calls its entry class by the
 * obfuscated name a_2), which is not served. The app only sets it up: the server environment (c_3)
 * and init (a) with the app key, its version and the cookies the cache's own requests carry. The
 * app's requests resolve names through the system, so this stand-in keeps those settings and asks
 * for the cookies only when a lookup needs them, which none does here.
 */
package com.sina.util.dnscache;

import android.content.Context;

public final class a_2 {
    /** The cookies for the cache's requests, asked for on demand. */
    public interface CookieProvider {
        String cookies();
    }

    /** The DNS server environment (the app maps its own environment to it). */
    public static int c_3;

    private static Context context;
    private static String appKey;
    private static String version;
    private static CookieProvider cookieProvider;

    /** init(context, appKey, version, cookies). */
    public static void a(Context context, String appKey, String version, CookieProvider cookies) {
        a_2.context = context.getApplicationContext();
        a_2.appKey = appKey;
        a_2.version = version;
        a_2.cookieProvider = cookies;
    }
}
