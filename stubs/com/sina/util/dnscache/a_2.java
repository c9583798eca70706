/*
 * Stand-in for the HTTP DNS cache (com.sina.util.dnscache; the code calls its entry class by the
 * obfuscated name a_2), which is not served. The app only sets it up: the server environment (c_3)
 * and init (a) with the app key, its version and the cookies the cache's own requests carry. The
 * app's requests resolve names through the system, so this stand-in does no lookup and needs none
 * of them.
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

    /** init(context, appKey, version, cookies). */
    public static void a(Context context, String appKey, String version, CookieProvider cookies) {
    }
}
