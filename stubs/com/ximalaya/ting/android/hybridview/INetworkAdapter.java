/*
 * Stand-in for the hybrid JS SDK's network hook (com.ximalaya.ting.android.hybridview), which is not
 * served: the host app does the HTTP requests of the SDK's web pages, so that they go out as the
 * app's own.
 */
package com.ximalaya.ting.android.hybridview;

import java.io.IOException;

public interface INetworkAdapter {
    /** A GET when body is null, else a POST of body with contentType; returns the response body. */
    String request(String url, String body, String contentType) throws IOException;
}
