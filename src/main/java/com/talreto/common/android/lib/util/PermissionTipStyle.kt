/*
 * Styles for a permission tip; text and button styles default to library styles, while image and
 * background overrides default to null.
 */
package com.talreto.common.android.lib.util

import com.talreto.common.android.lib.R

data class PermissionTipStyle(
    val titleStyle: Int? = R.style.DefaultPermissionTipTitle,
    val contentStyle: Int? = R.style.DefaultPermissionTipContent,
    val confirmBtnStyle: Int? = R.style.DefaultPermissionConfirmBtn,
    val closeIv: Int? = null,
    val confirmBtnBg: Int? = null,
    val dialogBg: Int? = null,
)
