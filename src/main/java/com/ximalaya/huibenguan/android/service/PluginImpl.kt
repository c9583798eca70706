package com.ximalaya.huibenguan.android.service

import android.content.Context
import com.ximalaya.ting.kid.domain.service.Plugin
import com.ximalaya.ting.kid.domain.service.TokenProvider

/**
 * The registry's plug-in host: the app and its token provider.
 */
class PluginImpl(val context: Context, val tokenProvider: TokenProvider) : Plugin
