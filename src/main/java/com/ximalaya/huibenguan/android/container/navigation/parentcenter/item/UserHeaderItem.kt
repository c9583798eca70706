/*
 * Binds the header to a LiveData of the user profile rather than to a fixed model. Each emission
 * rewrites the nickname and, when a URL is present, reloads the avatar.
 */
package com.ximalaya.huibenguan.android.container.navigation.parentcenter.item

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.talreto.common.android.lib.util.UtilImageCoil
import com.ximalaya.huibenguan.android.model.StoreManager
import com.ximalaya.huibenguan.android.model.info.UserInfo
import com.ximalaya.jinjinread.android.R

/**
 * The parent center's header in [root]: the signed-in user's avatar and nickname as
 * StoreManager.userInfo holds them (the dashboard loads it), kept up to date while [fragment]'s
 * view lives.
 */
class UserHeaderItem(activity: Activity, private val fragment: Fragment, root: View, model: ItemModel) :
    BaseItem(activity, root, model) {

    override fun bind() {
        // bind must be called once the fragment's view exists, because viewLifecycleOwner throws
        // before onCreateView and after onDestroyView. super.bind is not called, so the header
        // gets no tap handler.
        StoreManager.userInfo().observe(fragment.viewLifecycleOwner) { show(it) }
    }

    private fun show(info: UserInfo?) {
        // A null profile, or one without a nickname, shows an empty name.
        model.title = info?.nickname.orEmpty()
        view?.findViewById<TextView>(R.id.userName)?.text = model.title
        val avatar = info?.babyHeaderUrl
        // An empty or missing avatar URL leaves the previous image in place rather than clearing
        // it.
        if (!avatar.isNullOrEmpty()) {
            view?.findViewById<ImageView>(R.id.userAvatar)?.let { UtilImageCoil.loadIV(it, avatar) }
        }
    }
}
