/*
 * Sends changed profile fields to the server and, after a response body arrives, stores a merged
 * copy of the user info in StoreManager. updateUserInfo builds that merged UserInfo before the
 * request, so the stored value comes from the caller's arguments and not from the response. On
 * success the given dialog is dismissed and a toast is shown. On error the failure is logged and a
 * toast is shown, and the stored user info is left as it was.
 */
package com.ximalaya.huibenguan.android.container.navigation.mine

import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModel
import com.talreto.common.android.lib.util.UtilLog
import com.talreto.common.android.lib.util.UtilToast
import com.talreto.common.android.lib.util.attemptGetResponseBody
import com.talreto.common.android.lib.util.composeForApi
import com.google.gson.JsonObject
import com.ximalaya.huibenguan.android.network.UserApi
import com.ximalaya.huibenguan.android.model.StoreManager
import com.ximalaya.huibenguan.android.model.info.UserInfo

class UserInfoViewModel : ViewModel() {

    fun updateUserInfo(nickname: String? = null,
                       userSex: String? = null,
                       birthday: String? = null,
                       babyHeaderUrl: String? = null,
                       fragment: DialogFragment? = null) {

        // If all four fields are null there is nothing to change, so no request is sent and the
        // dialog stays open.
        if (nickname == null && userSex == null && birthday == null && babyHeaderUrl == null) {
            return
        }

        // Without loaded user info there is nothing to merge into, so the call returns silently
        // without sending a request.
        val oldUserInfo: UserInfo = StoreManager.userInfo().value ?: return
        // A null argument keeps the old value; passing only nickname = "A" gives a copy with
        // nickname "A" and the old sex, birthday and header URL.
        val newUserInfo = oldUserInfo.copy(
            nickname = nickname ?: oldUserInfo.nickname,
            userSex = userSex ?: oldUserInfo.userSex,
            birthday = birthday ?: oldUserInfo.birthday,
            babyHeaderUrl = babyHeaderUrl ?: oldUserInfo.babyHeaderUrl
        )

        UtilLog.d("UserInfoFragment", "-----updateUserInfo ${birthday}")

        // This flag is set before the request starts, so it is set whether the update succeeds or
        // fails.
        UserInfoFragment.isShowedBabyInformationDialog = true

        // The raw nullable arguments go to the server, so only the fields that were passed are
        // sent as changes.
        UserApi.updateUserInfo(nickname, userSex, birthday, babyHeaderUrl)
                .attemptGetResponseBody()
                .composeForApi()
                .doOnNext { handleUpdateSuccess(newUserInfo, fragment, it) }
                .doOnError { handleUpdateError(it) }
                .doOnComplete { onUpdateComplete() }
                .subscribe()
    }

    /**
     * The response body is only logged; the stored user info becomes the merged copy built before
     * the request.
     */
    private fun handleUpdateSuccess(newUserInfo: UserInfo, fragment: DialogFragment?, jsonObject: JsonObject
    ) {
        UtilLog.d("UserInfoFragment", "-----updateUserInfo ${jsonObject}")
        StoreManager.userInfo().value = newUserInfo
        fragment?.dismiss()
        UtilToast.show("修改成功！")
    }

    private fun handleUpdateError(error: Throwable) {
        UtilLog.e("UserInfoFragment", error)
        UtilToast.show("修改失败")
    }

    private fun onUpdateComplete() {

    }

}
