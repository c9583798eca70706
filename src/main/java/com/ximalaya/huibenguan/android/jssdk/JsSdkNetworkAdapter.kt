/*
 * Runs one request synchronously per call. A body makes it a POST with the given content type;
 * without one it is a GET.
 */
package com.ximalaya.huibenguan.android.jssdk

import com.ximalaya.ting.android.hybridview.INetworkAdapter
import com.ximalaya.ting.kid.data.web.internal.http.RequestClient
import java.io.IOException
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * The hybrid JS SDK's network hook: the web pages' requests go through the app's main HTTP client
 * (RequestClient's), with the app's common cookies. An answer other than 2xx is an IOException.
 */
class JsSdkNetworkAdapter : INetworkAdapter {

    override fun request(url: String, body: String?, contentType: String?): String {
        val request = Request.Builder().url(url)
        if (body != null) {
            // A null or unparsable contentType gives a body with no media type.
            request.post(body.toRequestBody(contentType?.toMediaTypeOrNull()))
        }
        // Blocks the calling thread. use closes the response even when the status check throws.
        RequestClient.getInstance().getHttpClient().newCall(request.build()).execute().use { response ->
            if (!response.isSuccessful) {
                throw IOException("HTTP ${response.code} for $url")
            }
            // A response without a body comes back as an empty string.
            return response.body?.string().orEmpty()
        }
    }
}
