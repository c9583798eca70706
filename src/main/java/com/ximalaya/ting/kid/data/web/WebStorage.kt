package com.ximalaya.ting.kid.data.web

import com.ximalaya.ting.kid.data.web.internal.http.RequestClient
import com.ximalaya.ting.kid.domain.service.Storage

/**
 * The registry's storage service, on the signed-in account and the data services' client.
 */
class WebStorage(val accountHolder: AccountHolder, val requestClient: RequestClient) : Storage
