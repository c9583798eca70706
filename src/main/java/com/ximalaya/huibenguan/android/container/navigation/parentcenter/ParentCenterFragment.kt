/*
 * Builds the parent center screen from one inflated layout: a user header, then rows for user id,
 * user number, member code exchange, feedback and basic settings. Each row is an item object given
 * the activity, a view found in rootView and a model from ItemModelFactory, and bind() wires it
 * up. The exchange row's URL is read from ConfigureCenter with a built-in default. rootView exists
 * only between onCreateView and onDestroyView, and every step that reads it uses !! on that basis.
 */
package com.ximalaya.huibenguan.android.container.navigation.parentcenter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ximalaya.huibenguan.android.base.BaseFragment
import com.ximalaya.huibenguan.android.container.navigation.parentcenter.item.BaseItem
import com.ximalaya.huibenguan.android.container.navigation.parentcenter.item.BasicSettingItem
import com.ximalaya.huibenguan.android.container.navigation.parentcenter.item.ExchangeItem
import com.ximalaya.huibenguan.android.container.navigation.parentcenter.item.FeedbackItem
import com.ximalaya.huibenguan.android.container.navigation.parentcenter.item.ItemModelFactory
import com.ximalaya.huibenguan.android.container.navigation.parentcenter.item.UserHeaderItem
import com.ximalaya.huibenguan.android.container.navigation.parentcenter.item.UserIdItem
import com.ximalaya.huibenguan.android.container.navigation.parentcenter.item.UserNumItem
import com.ximalaya.jinjinread.android.R
import com.ximalaya.ting.android.configurecenter.ConfigureCenter

class ParentCenterFragment : BaseFragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView; the !! reads assume the view currently
     * exists.
     */
    private var rootView: View? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflation must come first, because initTitleBar and initView both dereference rootView.
        rootView = inflater.inflate(getLayoutId(), container, false)
        initTitleBar(rootView!!)
        initView()
        return rootView!!
    }

    private fun initView() {

        // The rows are bound only while a host activity exists; otherwise the inflated layout is
        // shown without bound items.
        activity?.let {
            // Unlike the other rows, the header gets the fragment itself, the whole root view and
            // an empty default model.
            UserHeaderItem(it, this, rootView!!, BaseItem.ItemModel()).bind()
            UserIdItem(it, rootView!!.findViewById(R.id.userId), ItemModelFactory.userIdModel(it)).bind()
            UserNumItem(it, rootView!!.findViewById(R.id.userNum), ItemModelFactory.userNumModel(it)).bind()
            // Read from the "AppVersion" group under QMExchangeCodeUrl, with the built-in URL used
            // as the default.
            val exchangeCodeUrl = ConfigureCenter.getInstance().getString("AppVersion", "QMExchangeCodeUrl", "https://m.example/gatekeeper/growth-marketing/exchange-code")
            ExchangeItem(it, exchangeCodeUrl, rootView!!.findViewById(R.id.exchangeMember), ItemModelFactory.exchangeMemberModel(it)).bind()
            FeedbackItem(it, rootView!!.findViewById(R.id.feedback), ItemModelFactory.feedbackModel(it)).bind()
            BasicSettingItem(it, rootView!!.findViewById(R.id.basicSetting), ItemModelFactory.basicSettingModel(it)).bind()
        }

    }

    override fun onResume() {
        super.onResume()

    }

    override fun onPause() {
        super.onPause()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the reference releases the destroyed view; initView must not run after this, or
        // its !! reads throw.
        rootView = null
    }

    override fun getLayoutId(): Int = R.layout.fragment_parent_center

    companion object {
        fun newInstance() = ParentCenterFragment()
    }
}
