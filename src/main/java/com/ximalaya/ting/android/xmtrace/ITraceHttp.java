/*
 * Two blocking calls that take a path and a parameter map; postJson also takes a JSON string. A
 * null return stands for a failed request.
 */
package com.ximalaya.ting.android.xmtrace;

import java.util.Map;

/**
 * The app's HTTP access to the trace server. Paths start with "/"; the app puts them on its server
 * address. Each call blocks and returns the answer's body, or null when the request failed.
 */
public interface ITraceHttp {
    String get(String path, Map<String, String> params);

    String postJson(String path, Map<String, String> params, String json);
}
