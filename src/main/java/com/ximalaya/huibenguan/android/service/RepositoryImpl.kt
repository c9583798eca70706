package com.ximalaya.huibenguan.android.service

import com.ximalaya.ting.kid.data.web.internal.http.RequestClient
import com.ximalaya.ting.kid.domain.service.Repository

/**
 * The registry's repository, on the data services' client.
 */
class RepositoryImpl(val requestClient: RequestClient) : Repository()
