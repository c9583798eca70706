package com.ximalaya.ting.kid.data.web

import com.ximalaya.ting.kid.data.web.internal.http.RequestClient
import com.ximalaya.ting.kid.domain.service.Provider

/**
 * The registry's content provider service, on the signed-in account and the data services' client.
 */
class WebProvider(val accountHolder: AccountHolder, val requestClient: RequestClient) : Provider
