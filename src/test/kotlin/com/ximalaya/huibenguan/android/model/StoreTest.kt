/*
 * Checks the app's stored state. The Store.Login values round-trip through the "qiqi_sp"
 * preferences, and cleanAll clears the account but keeps the policy consent. The environment is
 * one stored value that every DebugUtil accessor reads. StoreManager hands out the LiveData of
 * whichever StoreViewModel it was given last.
 */
package com.ximalaya.huibenguan.android.model

import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.talreto.common.android.lib.FineLib
import com.ximalaya.huibenguan.android.tool.DebugUtil
import com.ximalaya.ting.kid.domain.model.account.Account
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StoreTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Test
    fun consentAndBasicInfoRoundTripAndCleanAllKeepsTheConsent() {
        // agreePolicy reads false when nothing was stored, and it reads false again after null is
        // written at the end of the test.
        assertEquals(false, Store.Login.agreePolicy)
        Store.Login.agreePolicy = true
        Store.Login.agreePolicyVersion = "3"
        Store.Login.email = "kid@example.com"
        Store.Login.basicInfo = Account.BasicInfo().apply { uid = 42L; token = "t-1"; mPhone = "13800000000" }

        val stored = app.getSharedPreferences("qiqi_sp", Context.MODE_PRIVATE)
        // basicInfo is stored as JSON under "login_info", so the token appears in the raw string
        // as a quoted JSON field.
        assertTrue(stored.getString("login_info", "")!!.contains("\"token\":\"t-1\""))
        val info = Store.Login.basicInfo!!
        assertEquals(42L, info.uid)
        assertEquals("13800000000", info.mPhone)

        // cleanAll empties basicInfo to null and email to an empty string. The consent flag and
        // its version survive it.
        Store.Login.cleanAll()
        assertNull(Store.Login.basicInfo)
        assertEquals("", Store.Login.email)
        assertEquals(true, Store.Login.agreePolicy)
        assertEquals("3", Store.Login.agreePolicyVersion)

        Store.Login.agreePolicy = null
        assertEquals(false, Store.Login.agreePolicy)
    }

    @Test
    fun theEnvironmentIsOneStoredValueUnderEveryName() {
        // until one is chosen, debug builds are on the test environment, the others on release
        FineLib.DEBUG = true
        // While no environment is stored, FineLib.DEBUG picks the environment: true gives ENV_TEST
        // and false gives ENV_RELEASE.
        assertEquals(DebugUtil.ENV_TEST, DebugUtil.currentEnv())
        assertTrue(DebugUtil.isDebug())
        FineLib.DEBUG = false
        assertEquals(DebugUtil.ENV_RELEASE, DebugUtil.currentEnv())
        assertTrue(DebugUtil.isReleaseEnv())
        assertFalse(DebugUtil.isDebugMode())

        // Once a value is stored, environment(), kidEnv() and isDebug() all follow it, and ENV_UAT
        // counts as debug.
        Store.Config.envConfig = DebugUtil.ENV_UAT
        assertEquals(DebugUtil.ENV_UAT, DebugUtil.environment())
        assertEquals(DebugUtil.ENV_UAT, DebugUtil.kidEnv())
        assertTrue(DebugUtil.isDebug())
    }

    @Test
    fun theLiveDataBusFollowsTheModelItWasLastInitialisedWith() {
        val first = StoreViewModel(app)
        StoreManager.init(first)
        // This value is set on the first model's event.
        StoreManager.switchModeEvent().value = true
        assertSame(first.switchModeEvent, StoreManager.switchModeEvent())

        val second = StoreViewModel(app)
        StoreManager.init(second)
        assertSame(second.userInfo, StoreManager.userInfo())
        // After re-init the bus returns the second model's event, which has never been set, so the
        // first model's true is not visible.
        assertNull(StoreManager.switchModeEvent().value)
    }
}
