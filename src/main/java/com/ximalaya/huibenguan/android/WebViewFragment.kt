/*
 * Shows a web page through AbstractWebViewFragment with its title bar hidden, and wires the hbBack
 * view to the activity's back handling. The page address comes from the "arg.uri" argument, or
 * from a fixed default when that argument is absent. The remaining lifecycle overrides only log.
 */
package com.ximalaya.huibenguan.android

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.talreto.common.android.lib.FineLib
import com.talreto.common.android.lib.util.UtilLog
import com.talreto.common.android.lib.util.bindBundle
import com.ximalaya.huibenguan.android.base.AbstractWebViewFragment
import com.ximalaya.jinjinread.android.R

class WebViewFragment : AbstractWebViewFragment() {
    /**
     * This default URL is kept when no uri argument is present; onCreate replaces it otherwise.
     */
    private var defaultUrl = "https://m.test.example/h5/"

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        UtilLog.d(TAG,"------onCreateView ")
        UtilLog.printBundle(TAG, arguments)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UtilLog.d(TAG,"------onCreate")
        setTitleVisible(false)
        UtilLog.printBundle(TAG, arguments)
        // Only a non-null uri argument replaces the default.
        arguments?.getString("arg.uri")?.let {
            defaultUrl =  it
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // hbBack must exist in the view built by the superclass, or `!!` throws.
        view.findViewById<View>(R.id.hbBack)!!.setOnClickListener {
            requireActivity().onBackPressed()
        }
        UtilLog.d(TAG,"------onViewCreated")
    }

    override fun onResume() {
        super.onResume()
        UtilLog.d(TAG,"----onResume font ${FineLib.customFontTf}")
    }


    override fun onDestroy() {
        super.onDestroy()
        UtilLog.d(TAG,"------onDestroy")
    }

    override fun getTitle(): String {
       // A missing title argument yields an empty string.
       return arguments?.getString("arg.title")?:""
    }

    override fun getUrl(): String {
        // For example, newInstance(null, "t") stores a null uri, getString returns null, and the
        // default URL is loaded.
        return arguments?.getString("arg.uri")?:defaultUrl
    }

    companion object {
        fun newInstance(uri: String?, title: String?): WebViewFragment {
            // These keys must match the ones read in getTitle, getUrl and onCreate, and the ones
            // WebActivity passes along.
            return WebViewFragment().bindBundle {
                putString("arg.title", title)
                putString("arg.uri", uri)
            }
        }
    }
}
