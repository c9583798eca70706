/*
 * A host activity for the phone-login fragment. It passes the intent extras unchanged to the
 * fragment as its arguments.
 */
package com.ximalaya.huibenguan.android.container.usercenter

import android.os.Bundle
import com.talreto.common.android.lib.util.UtilActivity
import com.ximalaya.huibenguan.android.base.BaseActivity
import com.ximalaya.jinjinread.android.R

/**
 * The SMS login page (LoginNavigator opens it): PhoneVerifyFragment in contentFrame, with the
 * intent's extras (need_back_btn, bind_phone, arg.biz_key) as its arguments; the code page comes on
 * top of it.
 */
class LoginActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(R.layout.activity_base, true)
        // Only on a fresh start. After recreation the fragment manager restores the fragment
        // itself, so adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            val fragment = PhoneVerifyFragment.newInstance().apply { arguments = intent.extras }
            UtilActivity.addFragment(supportFragmentManager, fragment, R.id.contentFrame, false)
        }
    }
}
