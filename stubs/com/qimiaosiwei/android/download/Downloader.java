/*
 * Stand-in for the vendor's downloader (com.qimiaosiwei.android.download), which is not served. The
 * app only sets it up (Downloader.init(null, debug)) and starts no download, so this stand-in keeps
 * the client and the debug switch it is given.
 */
package com.qimiaosiwei.android.download;

import okhttp3.OkHttpClient;

public class Downloader {
    private static OkHttpClient client;
    private static boolean debug;

    /** client: the HTTP client to download with, null for a client of the downloader's own. */
    public static void init(OkHttpClient client, boolean debug) {
        Downloader.client = client != null ? client : new OkHttpClient();
        Downloader.debug = debug;
    }
}
