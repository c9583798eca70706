/*
 * Lets the login code call the app instead of doing HTTP itself: a context plus blocking GET and
 * POST calls that take a URL and a parameter map and may throw LoginException.
 */
package com.ximalaya.ting.android.loginservice.base;

import android.content.Context;

import java.util.Map;

/**
 * What the app hands the login service: its context and its HTTP transport. Both requests run on
 * the service's worker threads and return the response body.
 */
public interface LoginRequestParams {
    Context getContext();

    String requestGet(String url, Map<String, String> map) throws LoginException;

    String requestPost(String url, Map<String, String> map) throws LoginException;
}
