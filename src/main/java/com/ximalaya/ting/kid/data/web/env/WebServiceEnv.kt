package com.ximalaya.ting.kid.data.web.env

/**
 * Where the app's web services are: the base URL that every service URL is built on.
 */
class WebServiceEnv(val baseUrl: String) {

    /** [path] (starting with "/") on the services' base URL. */
    fun url(path: String): String = baseUrl.trimEnd('/') + path
}
