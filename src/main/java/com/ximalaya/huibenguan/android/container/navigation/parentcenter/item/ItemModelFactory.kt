/*
 * Creates ItemModel instances for rows. The parent-center ones take their titles from string
 * resources and, for the id and phone rows, values from the account the account service holds.
 * Values are captured when the model is created, so they do not follow a later login or logout
 * until the model is rebuilt.
 */
package com.ximalaya.huibenguan.android.container.navigation.parentcenter.item

import android.app.Activity
import com.ximalaya.jinjinread.android.R
import com.ximalaya.ting.kid.domain.service.ServiceRegistry

/**
 * The rows' models: plain titles (and values) for the settings and about pages, and the parent
 * center's rows with the signed-in account's values.
 */
object ItemModelFactory {

    fun titleModel(title: String) = BaseItem.ItemModel(title)

    fun titleValueModel(title: String, value: String) = BaseItem.ItemModel(title, value)

    /**
     * Same as titleModel: a model with the given title and an empty value.
     */
    fun createItem(title: String) = titleModel(title)

    /** The signed-in user's id. */
    fun userIdModel(activity: Activity) = BaseItem.ItemModel(
        activity.getString(R.string.parent_center_user_id),
        ServiceRegistry.getInstance().accountService.account?.id?.toString().orEmpty()
    )

    /** The signed-in user's phone number (masked as the login gave it). */
    fun userNumModel(activity: Activity) = BaseItem.ItemModel(
        activity.getString(R.string.parent_center_user_num),
        ServiceRegistry.getInstance().accountService.account?.basicInfo?.mPhone.orEmpty()
    )

    /**
     * These rows have a title only; their empty value clears the row's value view on bind.
     */
    fun exchangeMemberModel(activity: Activity) = BaseItem.ItemModel(activity.getString(R.string.parent_center_exchange))

    fun feedbackModel(activity: Activity) = BaseItem.ItemModel(activity.getString(R.string.parent_center_feedback))

    fun basicSettingModel(activity: Activity) = BaseItem.ItemModel(activity.getString(R.string.parent_center_basic_setting))
}
