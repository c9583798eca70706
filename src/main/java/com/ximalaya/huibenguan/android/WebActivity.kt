/*
 * Hosts a WebViewFragment in a plain content frame. The title and uri travel as "arg.title" and
 * "arg.uri" from the intent extras into the fragment's arguments.
 */
package com.ximalaya.huibenguan.android

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.talreto.common.android.lib.util.UtilActivity
import com.ximalaya.huibenguan.android.base.BaseActivity
import com.ximalaya.jinjinread.android.R

class WebActivity : BaseActivity() {
    companion object {
        fun start(context: Context?, title: String?, uri :String?) {
            // A null context makes start return without doing anything. Null title or uri values
            // are still put as extras.
            val intent = Intent(context ?: return, WebActivity::class.java).apply {
                putExtra("arg.title",title)
                putExtra("arg.uri",uri)
            }
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(R.layout.activity_base,true)
        showWebFragment()
    }


    private fun showWebFragment(){
        // A fragment already registered under the class's simple name is reused. Only when none is
        // found is a new one built from the intent extras.
        var webFragment = supportFragmentManager.findFragmentByTag(WebViewFragment::class.java.simpleName) as WebViewFragment?
        if (webFragment == null) {
            webFragment = WebViewFragment.newInstance(
                intent.getStringExtra("arg.uri"),
                intent.getStringExtra("arg.title"))
        }
        UtilActivity.addFragment(supportFragmentManager, webFragment, R.id.contentFrame, false)
    }
}
