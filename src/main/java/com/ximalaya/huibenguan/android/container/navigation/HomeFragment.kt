/*
 * Body of the home screen. The greeting follows the user's profile through LiveData for as long as
 * the view lives. The rows are built in code from the rows list into the homeRows container, and
 * each row routes its link through UriRouter when clicked.
 */
package com.ximalaya.huibenguan.android.container.navigation

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import com.ximalaya.huibenguan.android.base.BaseFragment
import com.ximalaya.huibenguan.android.model.StoreManager
import com.ximalaya.huibenguan.android.router.UriRouter
import com.ximalaya.jinjinread.android.R

/**
 * The dashboard's home content: a greeting with the user's nickname, and one row per page the user
 * can open from here; a row opens its link through UriRouter.
 */
class HomeFragment : BaseFragment() {

    /** The rows: title and link (see UriRouter). */
    private val rows = listOf(
        R.string.home_privacy_policy to "https://docs.example/policy/privacy-policy.html",
        R.string.home_parent_center to "${UriRouter.SCHEME}://parentcenter",
        R.string.mine_setting to "${UriRouter.SCHEME}://setting",
    )

    override fun getLayoutId(): Int = R.layout.fragment_home

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val greeting = view.findViewById<TextView>(R.id.homeGreeting)!!
        // viewLifecycleOwner stops updates when the view is destroyed, even if the fragment lives
        // on; a null user shows an empty nickname.
        StoreManager.userInfo().observe(viewLifecycleOwner, Observer { user ->
            greeting.text = getString(R.string.home_greeting, user?.nickname.orEmpty())
        })
        val list = view.findViewById<LinearLayout>(R.id.homeRows)!!
        // Rows are added on every view creation, but each time into a freshly inflated container,
        // so they never pile up.
        for ((title, uri) in rows) {
            list.addView(TextView(requireContext()).apply {
                setText(title)
                textSize = 18f
                // The padding values are raw pixels, not dp.
                setPadding(0, 24, 0, 24)
                setOnClickListener { UriRouter.handleUri(requireActivity(), uri) }
            })
        }
    }
}
