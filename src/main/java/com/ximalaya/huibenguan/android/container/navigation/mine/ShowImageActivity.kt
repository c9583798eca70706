/*
 * Shows a single remote image as a full page. start packs the URL and the title into intent
 * extras, and onCreate reads them back to fill the head bar and hand the URL to the image loader.
 * The back button only finishes the activity.
 */
package com.ximalaya.huibenguan.android.container.navigation.mine

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.talreto.common.android.lib.util.UtilImageCoil
import com.ximalaya.huibenguan.android.base.BaseActivity
import com.ximalaya.jinjinread.android.R

/**
 * Shows one image (for example the business licence) from its URL under a head bar with a title.
 */
class ShowImageActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(R.layout.activity_show_image, true)
        // A missing title extra gives null, which leaves the head bar's title empty.
        findViewById<TextView>(R.id.headTitle)!!.text = intent.getStringExtra(ARG_TITLE)
        findViewById<View>(R.id.backBtn)!!.setOnClickListener { finish() }
        // A missing URL is passed to the loader as an empty string, never as null.
        UtilImageCoil.loadIV(findViewById<ImageView>(R.id.showImage)!!, intent.getStringExtra(ARG_URL).orEmpty())
    }

    companion object {
        /**
         * These keys are shared by start and onCreate; changing one side alone loses the value.
         */
        const val ARG_URL = "arg.url"
        const val ARG_TITLE = "arg.title"

        /** A null activity starts nothing. */
        fun start(activity: Activity?, url: String, title: String) {
            activity?.startActivity(Intent(activity, ShowImageActivity::class.java).putExtra(ARG_URL, url).putExtra(ARG_TITLE, title))
        }
    }
}
