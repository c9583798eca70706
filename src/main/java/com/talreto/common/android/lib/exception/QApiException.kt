package com.talreto.common.android.lib.exception

/**
 * 接口返回code错误
 */
open class QApiException(
    responseCode: Int? = null,
    errMsg: String,
    errorCode: Int? = null,
    errTitle: String? = null,
) : QException(responseCode, errMsg, errorCode, errTitle)
