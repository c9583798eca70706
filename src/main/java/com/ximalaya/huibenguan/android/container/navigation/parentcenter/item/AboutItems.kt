/*
 * Two about-page rows built on BaseItem. One opens a web page titled with the row's title; the
 * other hands the row's number to the phone dialer.
 */
package com.ximalaya.huibenguan.android.container.navigation.parentcenter.item

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.View
import com.talreto.common.android.lib.util.UtilToast
import com.ximalaya.huibenguan.android.WebActivity

/** Opens the policy page at [url]; [type] tells which policy it is (1 user service ... 5 child protection). */
class WebPolicyItem(activity: Activity, private val url: String, type: Int, view: View?, model: ItemModel) :
    BaseItem(activity, view, model) {
    /**
     * The page title comes from the row's model, so renaming the row also renames the page.
     */
    override fun onClick() = WebActivity.start(activity, model.title, url)
}

/** Shows a phone number and dials it (the dialer opens with it; the user places the call). */
class PhoneItem(activity: Activity, view: View?, model: ItemModel) : BaseItem(activity, view, model) {
    override fun onClick() {
        try {
            // Only digits pass the filter, so "400-800 1234" becomes tel:4008001234. A value with
            // no digits opens the dialer with an empty number.
            activity?.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + model.value.filter { it.isDigit() })))
        } catch (e: ActivityNotFoundException) {
            // a device without a dialer: the number stays readable on the row
            UtilToast.show(model.value)
        }
    }
}
