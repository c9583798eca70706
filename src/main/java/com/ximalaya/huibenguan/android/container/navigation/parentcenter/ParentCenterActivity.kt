/*
 * Shows the parent center screen by placing a ParentCenterFragment in the base layout's content
 * frame, reusing an instance already registered under the fragment's simple class name when one
 * exists. The companion start method opens this activity from any context.
 */
package com.ximalaya.huibenguan.android.container.navigation.parentcenter

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.talreto.common.android.lib.util.UtilActivity
import com.ximalaya.huibenguan.android.base.BaseActivity
import com.ximalaya.huibenguan.android.binding.ActivityParentCenterBinding
import com.ximalaya.jinjinread.android.R

class ParentCenterActivity : BaseActivity() {

    private lateinit var binding: ActivityParentCenterBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(R.layout.activity_base, true)
        binding = ActivityParentCenterBinding.inflate(layoutInflater)
        addParentCenterFragment()
    }

    private fun addParentCenterFragment() {
        // Looking up by simple class name lets a fragment restored after recreation be reused
        // instead of adding a second one.
        val parentCenterFragment =
            supportFragmentManager.findFragmentByTag(ParentCenterFragment::class.java.simpleName) as ParentCenterFragment? ?: ParentCenterFragment.newInstance()
        UtilActivity.addFragment(
            supportFragmentManager,
            parentCenterFragment,
            R.id.contentFrame,
            false
        )
    }

    companion object {
        /**
         * With a null context the call does nothing.
         */
        fun start(context: Context?) {
            context?.startActivity(Intent(context, ParentCenterActivity::class.java))
        }
    }
}
