package com.ximalaya.huibenguan.android

import com.ximalaya.ting.kid.domain.service.listener.Tag

/**
 * Tags the services' options as this app's.
 */
class ApplicationTag : Tag
