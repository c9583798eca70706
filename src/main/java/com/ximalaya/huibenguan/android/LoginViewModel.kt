/*
 * Runs the login request and, on success, hands the returned UserInfo to the caller and then
 * publishes it to StoreManager. The request is disposed of when the ViewModel is cleared.
 */
package com.ximalaya.huibenguan.android

import androidx.lifecycle.ViewModel
import com.talreto.common.android.lib.util.UtilLog
import com.talreto.common.android.lib.util.addTo
import com.talreto.common.android.lib.util.attemptGetResponseBody
import com.talreto.common.android.lib.util.composeForApi
import com.ximalaya.huibenguan.android.network.UserApi
import com.ximalaya.huibenguan.android.model.StoreManager
import com.ximalaya.huibenguan.android.model.info.UserInfo
import io.reactivex.disposables.CompositeDisposable

class LoginViewModel : ViewModel() {
    private val disposables = CompositeDisposable()

    override fun onCleared() {
        super.onCleared()
        // Disposing of pending requests here keeps onSuccess from running against a screen that
        // has already been cleared.
        disposables.clear()
    }

    fun login(onSuccess : (UserInfo) -> Unit) {
        UserApi.login().attemptGetResponseBody()
            .composeForApi()
            .doOnNext {
                UtilLog.d("MainViewModel", "登录成功 shouldshow ${it.shouldShow}")
                // onSuccess runs before the store is updated, so code in the callback still sees
                // the previous userInfo value.
                onSuccess(it)
                StoreManager.userInfo().value = it
            }
            .doOnError {
                UtilLog.d("MainViewModel", "登录成功失败")
            }
            .doOnSubscribe { it.addTo(disposables) }
            .subscribe()
    }
}
