/*
 * Immutable data giving a permission tip's title, subtitle and icon.
 */
package com.talreto.common.android.lib.util

data class PermissionTipInfo(
    val title: String,
    val subTitle: String,
    val icon: Int,
)
