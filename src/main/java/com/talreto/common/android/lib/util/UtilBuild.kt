/*
 * API level checks; each is true on the named Android release and on every later one.
 */
package com.talreto.common.android.lib.util

import android.os.Build

object UtilBuild {
    fun isUpHoneycomb(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB

    fun isUpNougat(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N

    fun isUpOreo(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
}
