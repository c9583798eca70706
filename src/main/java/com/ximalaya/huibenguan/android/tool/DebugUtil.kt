/*
 * Every query resolves through currentEnv, so all the aliases agree. isReleaseEnv is true only for
 * release, so test and UAT both count as debug.
 */
package com.ximalaya.huibenguan.android.tool

import com.talreto.common.android.lib.FineLib
import com.ximalaya.huibenguan.android.model.Store

/**
 * The server environment the app talks to: one value, Store.Config.envConfig (chosen in the
 * switch-config dialog), read under the names its callers use.
 */
object DebugUtil {
    const val ENV_TEST = 0
    const val ENV_RELEASE = 1
    const val ENV_UAT = 2

    /** Debug builds start on the test environment, the others on release. */
    fun defaultEnv(): Int = if (FineLib.DEBUG) ENV_TEST else ENV_RELEASE

    /**
     * When nothing is stored, the build's default applies, so a debug build with no choice made
     * reads as test.
     */
    fun currentEnv(): Int = Store.Config.envConfig ?: defaultEnv()

    fun environment(): Int = currentEnv()

    fun kidEnv(): Int = currentEnv()

    fun isReleaseEnv(): Boolean = currentEnv() == ENV_RELEASE

    fun isDebugMode(): Boolean = !isReleaseEnv()

    fun isDebug(): Boolean = isDebugMode()
}
