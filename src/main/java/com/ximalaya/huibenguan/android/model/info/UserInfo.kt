package com.ximalaya.huibenguan.android.model.info

/**
 * The signed-in user's profile, as the user API returns it.
 */
data class UserInfo(
    val nickname: String? = null,
    val userSex: String? = null,
    val birthday: String? = null,
    val babyHeaderUrl: String? = null,
    val shouldShow: Boolean = false
)
