/*
 * Stand-in for the quick-login page's request (com.ximalaya.ting.android.quicklogin): the parameters
 * of the one-key login that the app sends to its passport server.
 */
package com.ximalaya.ting.android.quicklogin;

import java.util.Map;

public final class QuickLoginRequest {
    private final Map<String, String> requestParams;

    public QuickLoginRequest(Map<String, String> requestParams) {
        this.requestParams = requestParams;
    }

    public Map<String, String> getRequestParams() {
        return requestParams;
    }
}
