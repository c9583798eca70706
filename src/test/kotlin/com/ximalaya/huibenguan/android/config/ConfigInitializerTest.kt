/*
 * Runs ConfigInitializer against the rule's server. It checks that ConfigureCenter then serves the
 * fetched values by group and key, and the caller's default for an unknown key.
 */
package com.ximalaya.huibenguan.android.config

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.talreto.common.android.lib.idleUntil
import com.ximalaya.huibenguan.android.web.env.WebServiceEnvProvider
import com.ximalaya.ting.android.configurecenter.ConfigureCenter
import com.ximalaya.ting.kid.data.web.internal.http.RequestClient
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.server.StandInServerRule

@RunWith(RobolectricTestRunner::class)
class ConfigInitializerTest {
    @get:Rule
    val server = StandInServerRule()

    @Test
    fun leavesTheServersValuesReadable() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // RequestClient is set up with the web environment before init runs.
        RequestClient.init(OkHttpClient(), WebServiceEnvProvider.getInstance(app).provideWebServiceEnv())

        ConfigInitializer.init(app)

        val center = ConfigureCenter.getInstance()
        // Polls until the value differs from the default passed in, since the values arrive after
        // init returns.
        idleUntil { center.getString("AppVersion", "QMPrivacyAgreementVersion", "") != "" }
        assertEquals("2", center.getString("AppVersion", "QMPrivacyAgreementVersion", ""))
        assertEquals("https://beian.miit.gov.cn/", center.getJson("AppVersion", "ICPFilingConfig")!!.optString("verifyUrl"))
        assertEquals("fallback", center.getString("AppVersion", "NoSuchKey", "fallback"))
    }
}
