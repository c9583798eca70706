/*
 * Hosts the settings screen: onCreate sets the shared base layout and places a SettingFragment
 * into its contentFrame container. The fragment found under the tag equal to SettingFragment's
 * simple class name is used if one exists; otherwise a new one is created. The companion start
 * launches the screen from any non-null Context.
 */
package com.ximalaya.huibenguan.android.container.navigation.setting

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.talreto.common.android.lib.util.UtilActivity
import com.ximalaya.huibenguan.android.base.BaseActivity
import com.ximalaya.jinjinread.android.R

class SettingActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(R.layout.activity_base, true)
        addSettingFragment()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onStop() {
        super.onStop()
    }

    companion object {
        /**
         * A null context makes this a no-op, because run is only reached through the safe call.
         */
        fun start(context: Context?) {
            context?.run {
                startActivity(Intent(context, SettingActivity::class.java))
            }
        }
    }

    private fun addSettingFragment() {
        // The found fragment is used in place of a fresh instance, and newInstance is only called
        // when the lookup returns null.
        val settingFragment = supportFragmentManager.findFragmentByTag(SettingFragment::class.java.simpleName) as SettingFragment?
            ?: SettingFragment.newInstance()
        UtilActivity.addFragment(
            supportFragmentManager,
            settingFragment,
            R.id.contentFrame,
            false
        )
    }
}
