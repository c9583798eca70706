/*
 * Stand-in for the vendor's downloader (com.qimiaosiwei.android.download), which is not served. The
 * app only sets it up (Downloader.init(null, debug)) and starts no download, so there is nothing
 * for this stand-in to do.
 */
package com.qimiaosiwei.android.download;

import okhttp3.OkHttpClient;

public class Downloader {

    /** client: the HTTP client to download with, null for a client of the downloader's own. */
    public static void init(OkHttpClient client, boolean debug) {
    }
}
