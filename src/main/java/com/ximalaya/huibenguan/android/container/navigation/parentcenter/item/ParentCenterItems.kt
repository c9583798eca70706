/*
 * Parent-center rows built on BaseItem. The id and number rows only display their model. The rest
 * open a page on tap, and the web ones are titled with the row's own title.
 */
package com.ximalaya.huibenguan.android.container.navigation.parentcenter.item

import android.app.Activity
import android.view.View
import com.ximalaya.huibenguan.android.WebActivity
import com.ximalaya.huibenguan.android.container.navigation.setting.SettingActivity

/** The signed-in user's id; it only shows. */
class UserIdItem(activity: Activity, view: View?, model: ItemModel) : BaseItem(activity, view, model)

/** The signed-in user's phone number; it only shows. */
class UserNumItem(activity: Activity, view: View?, model: ItemModel) : BaseItem(activity, view, model)

/** Opens the membership exchange-code page at [url]. */
class ExchangeItem(activity: Activity, private val url: String, view: View?, model: ItemModel) : BaseItem(activity, view, model) {
    /**
     * Loads the url given at construction under the row's current title.
     */
    override fun onClick() = WebActivity.start(activity, model.title, url)
}

/** Opens the feedback page. */
class FeedbackItem(activity: Activity, view: View?, model: ItemModel) : BaseItem(activity, view, model) {
    override fun onClick() = WebActivity.start(activity, model.title, FEEDBACK_URL)

    companion object {
        // FeedbackItem takes no url, unlike ExchangeItem, so changing the feedback address means
        // changing this constant.
        const val FEEDBACK_URL = "https://m.example/feedback"
    }
}

/** Opens the settings. */
class BasicSettingItem(activity: Activity, view: View?, model: ItemModel) : BaseItem(activity, view, model) {
    override fun onClick() = SettingActivity.start(activity)
}

