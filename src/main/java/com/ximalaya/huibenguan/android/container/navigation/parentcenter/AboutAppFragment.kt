/*
 * Builds the about-app screen: a version line, a business-license row, policy link rows, a
 * customer-service phone row and an ICP filing line. Each policy URL and the license image URL is
 * read from ConfigureCenter under the "AppVersion" group, with a built-in default passed for when
 * no value is configured. Rows are bound through item helper classes, each given an included
 * layout's root view and a model from ItemModelFactory. The view binding is held in _binding only
 * between onCreateView and onDestroyView.
 */
package com.ximalaya.huibenguan.android.container.navigation.parentcenter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ximalaya.huibenguan.android.base.BaseFragment
import com.ximalaya.huibenguan.android.binding.FragmentAboutAppBinding
import com.ximalaya.huibenguan.android.network.ChannelHelper
import com.ximalaya.huibenguan.android.WebActivity
import com.ximalaya.huibenguan.android.container.navigation.mine.ShowImageActivity
import com.ximalaya.huibenguan.android.container.navigation.parentcenter.item.ClickItemBinder
import com.ximalaya.huibenguan.android.container.navigation.parentcenter.item.ItemModelFactory
import com.ximalaya.huibenguan.android.container.navigation.parentcenter.item.PhoneItem
import com.ximalaya.huibenguan.android.container.navigation.parentcenter.item.WebPolicyItem
import com.ximalaya.huibenguan.android.tool.ClickGuard
import com.ximalaya.jinjinread.android.R
import com.ximalaya.ting.android.configurecenter.ConfigureCenter
import org.json.JSONObject

class AboutAppFragment : BaseFragment() {

    private var _binding: FragmentAboutAppBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, because _binding is null then.
     */
    private val binding: FragmentAboutAppBinding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The binding must be inflated first, because initTitleBar and initView both read it.
        _binding = FragmentAboutAppBinding.inflate(inflater, container, false)
        initTitleBar(binding.root, getString(R.string.mine_about_app))
        initView()
        return binding.root
    }

    private fun initView() {
        showVersionCode()

        // The business-license row is bound with openBusinessLicense as its action.
        ClickItemBinder({
            openBusinessLicense()
        }, binding.businessLicense.root, ItemModelFactory.titleModel(getString(R.string.about_business_license))).bind()

        // The policy and phone rows are built only while the fragment has a host activity; without
        // one they stay unbound, but the license row and ICP line are still set up.
        activity?.let { activity ->
            val userServicePolicyUrl: String = ConfigureCenter.getInstance().getString(
                "AppVersion",
                "QMUserServicePolicyUrl",
                "https://docs.example/storages/user-service-policy.html"
            )
            WebPolicyItem(activity, userServicePolicyUrl, 1, binding.policyUser.root, ItemModelFactory.titleModel(getString(R.string
                .policy_about_user))).bind()

            val privacyPolicyUrl: String = ConfigureCenter.getInstance().getString(
                "AppVersion",
                "QMPrivacyPolicyUrl",
                "https://docs.example/storages/privacy-policy.html"
            )
            WebPolicyItem(activity, privacyPolicyUrl, 2, binding.policyPrivacy.root, ItemModelFactory.titleModel(getString(R.string
                .policy_about_privacy))).bind()

            val thirdPartSDKListUrl: String = ConfigureCenter.getInstance().getString(
                "AppVersion",
                "QMThirdSDKListURL",
                "https://docs.example/storages/third-party-sdk-list.html"
            )
            WebPolicyItem(activity, thirdPartSDKListUrl, 3, binding.policyThirdpartSdk.root, ItemModelFactory.titleModel(getString(R.string
                .policy_about_thirdpart_sdk))).bind()

            // Unlike the other policy rows, this URL comes from ChannelHelper rather than
            // ConfigureCenter.
            WebPolicyItem(activity, ChannelHelper.userInfoListUrl(), 3, binding.policyUserInfoList.root, ItemModelFactory.titleModel(getString(R.string
                .policy_user_info_list))).bind()
            
            val permissionListUrl: String = ConfigureCenter.getInstance().getString(
                "AppVersion",
                "QMApplyPermissionListURL",
                "https://docs.example/storages/permission-list.html"
            )
            WebPolicyItem(activity, permissionListUrl, 4, binding.policyPermissions.root, ItemModelFactory.titleModel(getString(R.string
                .policy_about_permissions))).bind()

            val childInfoProtectionUrl: String = ConfigureCenter.getInstance().getString(
                "AppVersion",
                "QMChildInfoProtectionURL",
                "https://docs.example/storages/child-info-protection.html"
            )
            WebPolicyItem(activity, childInfoProtectionUrl, 5, binding.policyChildProtection.root, ItemModelFactory.titleModel(getString
                (R.string.policy_about_child_protection))).bind()

            // The phone row's model carries both a title and the phone number as its value.
            PhoneItem(activity, binding.customerServiceTelephone.root, ItemModelFactory.titleValueModel(
                    getString(R.string.about_customer_service_telephone),
                    getString(R.string.mine_company_phone)
            )).bind()
        }

        initIcpRecord()
    }

    private fun initIcpRecord() {
        // When no ICPFilingConfig JSON is configured, a built-in name and verify URL are used;
        // when it is configured, optString gives an empty string for any missing key.
        val json: JSONObject? = ConfigureCenter.getInstance().getJson("AppVersion", "ICPFilingConfig")
        val name: String
        val verifyUrl: String

        if (json == null) {
            name = "备案号：沪ICP备2021000246号-11A"
            verifyUrl = "https://beian.miit.gov.cn/"
        } else {
            name = json.optString("name")
            verifyUrl = json.optString("verifyUrl")
        }

        // A " >" suffix is appended, so a name "X" is shown as "X >".
        binding.icpNameText.text = "$name >"

        binding.icpNameText.setOnClickListener {
            // Clicks that ClickGuard reports as fast are ignored; other clicks open the verify URL
            // in WebActivity with an empty title.
            if (!ClickGuard.isFastClick()) {
                WebActivity.start(activity, "", verifyUrl)
            }
        }
    }

    private fun showVersionCode() {
        // The version string is formatted into the mine_version_code resource.
        binding.aboutAppVersionText.text = getString(R.string.mine_version_code,
                "1.0.4")
    }

    private fun openBusinessLicense() {
        // The license image URL comes from ConfigureCenter with a built-in default, and the image
        // opens in ShowImageActivity under the license title.
        val businessLicenseURL = ConfigureCenter.getInstance().getString("AppVersion", "QMBusinessLicenseURL", "https://images.example" +
                "/storages/business-license.png")
        ShowImageActivity.start(activity, businessLicenseURL, getString(R.string.about_business_license))
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding releases the destroyed view hierarchy; any later read through
        // binding throws.
        _binding = null
    }

    /**
     * onCreateView here inflates through the binding class, not through this id.
     */
    override fun getLayoutId(): Int = R.layout.fragment_about_app

    companion object {
        fun newInstance() = AboutAppFragment()
    }
}
