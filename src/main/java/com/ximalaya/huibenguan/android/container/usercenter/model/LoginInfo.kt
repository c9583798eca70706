package com.ximalaya.huibenguan.android.container.usercenter.model

/**
 * A third-party login's result for the page: the passport's code (0 logged in, 20004 a phone must be
 * bound, 20005 risk control) and the biz key that the next step takes.
 */
data class LoginInfo(val code: Int, val bizKey: String? = null)
