/*
 * Parses the link string once and dispatches on its scheme. Web schemes go straight to the web
 * page with an empty title. The app's own scheme looks its host up in a table of page openers. Any
 * other scheme is refused.
 */
package com.ximalaya.huibenguan.android.router

import android.app.Activity
import android.net.Uri
import com.ximalaya.huibenguan.android.WebActivity
import com.ximalaya.huibenguan.android.container.navigation.parentcenter.ParentCenterActivity
import com.ximalaya.huibenguan.android.container.navigation.setting.SettingActivity

/**
 * Opens the app's links: web links (http, https) in WebActivity, and the app's own links,
 * picturebook://<page>?<query>, by the page's entry in [pages]. A page is added with one entry.
 */
object UriRouter {
    const val SCHEME = "picturebook"

    private val pages: Map<String, (Activity, Uri) -> Unit> = mapOf(
        // picturebook://web?url=<web link>&title=<title>
        "web" to { activity, uri -> WebActivity.start(activity, uri.getQueryParameter("title"), uri.getQueryParameter("url")) },
        // picturebook://parentcenter
        "parentcenter" to { activity, _ -> ParentCenterActivity.start(activity) },
        // picturebook://setting
        "setting" to { activity, _ -> SettingActivity.start(activity) },
    )

    /** Opens [uri]; false when the app knows no such link (nothing opens). */
    @JvmStatic
    fun handleUri(activity: Activity, uri: String): Boolean {
        val link = Uri.parse(uri)
        when (link.scheme) {
            "http", "https" -> WebActivity.start(activity, "", uri)
            SCHEME -> pages[link.host]?.invoke(activity, link) ?: return false
            else -> return false
        }
        return true
    }
}
