/*
 * Shows the about-app screen by placing an AboutAppFragment in the base layout's content frame;
 * start is how other screens open it.
 */
package com.ximalaya.huibenguan.android.container.navigation.parentcenter

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.talreto.common.android.lib.util.UtilActivity
import com.ximalaya.huibenguan.android.base.BaseActivity
import com.ximalaya.jinjinread.android.R

class AboutAppActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(R.layout.activity_base, true)
        addAboutAppFragment()
    }

    override fun onResume() {
        super.onResume()

    }

    override fun onStop() {
        super.onStop()
    }

    private fun addAboutAppFragment() {
        // An existing fragment registered under the class's simple name, for example one restored
        // after recreation, is reused before a new one is created.
        val aboutAppFragment =
            supportFragmentManager.findFragmentByTag(AboutAppFragment::class.java.simpleName) as AboutAppFragment? ?: AboutAppFragment.newInstance()
        UtilActivity.addFragment(
            supportFragmentManager,
            aboutAppFragment,
            R.id.contentFrame,
            false
        )
    }

    companion object {
        /**
         * With a null context nothing is started.
         */
        fun start(context: Context?) {
            context?.startActivity(Intent(context, AboutAppActivity::class.java))
        }
    }
}
