/*
 * Builds one read-only screen of diagnostic text. onCreate fills a single format string with the
 * version, maker and model, OS release, device id, connectivity and server environment. Each value
 * is looked up once, when the activity is created, and nothing refreshes it afterwards, so a
 * network change shows only after the page is reopened. start is the only entry point and passes
 * no extras.
 */
package com.ximalaya.huibenguan.android.container.navigation.mine

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.talreto.common.android.lib.network.UtilNetwork
import com.ximalaya.huibenguan.android.base.BaseActivity
import com.ximalaya.huibenguan.android.tool.DebugUtil
import com.ximalaya.huibenguan.android.tool.DeviceUtil
import com.ximalaya.jinjinread.android.R

/**
 * Device diagnosis: the facts that support asks for when something goes wrong (app version,
 * device, system, device id, network, server environment).
 */
class DeviceDiagnosisActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(R.layout.activity_device_diagnosis, true)
        findViewById<TextView>(R.id.headTitle)!!.setText(R.string.version_test)
        findViewById<View>(R.id.backBtn)!!.setOnClickListener { finish() }
        // The arguments fill the placeholders of device_diagnosis_info in this order. Reordering
        // them here without changing the string resource puts values under the wrong labels.
        findViewById<TextView>(R.id.diagnosisInfo)!!.text = getString(
            R.string.device_diagnosis_info,
            DeviceUtil.getVersionName(this),
            "${Build.MANUFACTURER} ${Build.MODEL}",
            Build.VERSION.RELEASE,
            DeviceUtil.getDeviceId(this),
            getString(if (UtilNetwork.isConnected(this)) R.string.network_connected else R.string.network_disconnected),
            getString(when (DebugUtil.currentEnv()) {
                // Only release and UAT get their own labels; any other value from currentEnv,
                // including an unknown one, is shown as the test environment.
                DebugUtil.ENV_RELEASE -> R.string.env_release
                DebugUtil.ENV_UAT -> R.string.env_uat
                else -> R.string.env_test
            })
        )
    }

    companion object {
        /**
         * Needs a FragmentActivity only to start from; the page reads no intent data.
         */
        fun start(activity: FragmentActivity) {
            activity.startActivity(Intent(activity, DeviceDiagnosisActivity::class.java))
        }
    }
}
