/*
 * Host of the dashboard. onCreate inflates the layout, hides the loading step and adds
 * HomeFragment once. It starts a login fetch when StoreManager has no user, then watches
 * openCocosSignal for a link to route.
 */
package com.ximalaya.huibenguan.android.container.navigation

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.talreto.common.android.lib.util.UtilActivity
import com.ximalaya.huibenguan.android.LoginViewModel
import com.ximalaya.huibenguan.android.base.BaseActivity
import com.ximalaya.huibenguan.android.binding.ActivityNavigationBinding
import com.ximalaya.huibenguan.android.model.StoreManager
import com.ximalaya.huibenguan.android.router.UriRouter
import com.ximalaya.jinjinread.android.R

/**
 * The dashboard, where every login ends: the home content in nav_host_fragment. It fetches the
 * signed-in user's profile when none is loaded (a launch that restored the account), and opens the
 * link that the app was launched with (StoreManager.openCocosSignal) once the user is here.
 */
class NavigationActivity : BaseActivity() {

    companion object {
        /**
         * Opens the dashboard in a task of its own (it may be started from the application or a
         * finished page), so Back leaves the app instead of going back to a login page; [bundle]
         * (the launch extras) goes with it.
         */
        @JvmStatic
        fun start(context: Context, bundle: Bundle? = null) {
            // CLEAR_TASK requires NEW_TASK. Together they remove every activity of the target task
            // before this one starts, and NEW_TASK also allows a context that is not an activity.
            val intent = Intent(context, NavigationActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            bundle?.let { intent.putExtras(it) }
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityNavigationBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.loadingStepLayout.visibility = View.GONE
        // Only on the first creation: after a restore, the fragment manager re-adds HomeFragment
        // itself, and adding it again would stack a second one.
        if (savedInstanceState == null) {
            UtilActivity.addFragment(supportFragmentManager, HomeFragment(), R.id.nav_host_fragment, false)
        }
        if (StoreManager.userInfo().value == null) {
            // Runs on every creation while no profile is loaded; the empty block means this screen
            // does nothing when the fetch completes.
            ViewModelProvider(this).get(LoginViewModel::class.java).login {}
        }
        StoreManager.openCocosSignal().observe(this, Observer { uri ->
            if (uri != null) {
                // The signal is cleared before routing, so a later delivery on another lifecycle
                // start finds null and the link opens only once.
                StoreManager.openCocosSignal().value = null
                UriRouter.handleUri(this, uri)
            }
        })
    }
}
