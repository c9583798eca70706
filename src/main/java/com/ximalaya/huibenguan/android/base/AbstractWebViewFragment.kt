/*
 * Base for web screens that show a single page. Subclasses supply the title and the address.
 * onViewCreated sets up the head bar, applies the remembered bar visibility and starts loading.
 * titleVisible carries a setTitleVisible call made before the view exists into onViewCreated.
 */
package com.ximalaya.huibenguan.android.base

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import com.ximalaya.jinjinread.android.R

/**
 * A web page (layout fragment_web): a head bar with the page's title, and a web view that loads
 * getUrl() and keeps the links it follows inside itself.
 */
abstract class AbstractWebViewFragment : BaseFragment() {
    /**
     * The subclass's simple name, evaluated for each instance.
     */
    protected val TAG: String = javaClass.simpleName
    private var titleVisible = true

    abstract fun getTitle(): String

    abstract fun getUrl(): String

    override fun getLayoutId(): Int = R.layout.fragment_web

    /** Shows or hides the head bar; it may be called before the view exists. */
    fun setTitleVisible(visible: Boolean) {
        titleVisible = visible
        view?.findViewById<View>(R.id.webTitleBar)?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initTitleBar(view, getTitle())
        setTitleVisible(titleVisible)
        view.findViewById<WebView>(R.id.webView)!!.apply {
            settings.javaScriptEnabled = true
            webViewClient = WebViewClient()
            // The explicit receiver picks the fragment's getUrl; without it, the call would
            // resolve to WebView.getUrl.
            loadUrl(this@AbstractWebViewFragment.getUrl())
        }
    }
}
