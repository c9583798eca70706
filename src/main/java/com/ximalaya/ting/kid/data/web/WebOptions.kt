package com.ximalaya.ting.kid.data.web

import com.ximalaya.ting.kid.domain.service.Options
import com.ximalaya.ting.kid.domain.service.listener.Tag
import okhttp3.OkHttpClient

/**
 * The registry's options: the app's HTTP client and the tag of the app that runs the services.
 */
class WebOptions(val httpClient: OkHttpClient, val tag: Tag) : Options
