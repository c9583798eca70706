/*
 * Gives app-wide access to one StoreViewModel: init stores it, and each accessor returns that
 * model's LiveData field itself, so all callers observe and post to the same instances.
 */
package com.ximalaya.huibenguan.android.model

import androidx.lifecycle.MutableLiveData

import com.ximalaya.huibenguan.android.model.info.AccompanyAudioBean
import com.ximalaya.huibenguan.android.model.info.UserInfo

object StoreManager {

    /**
     * Because this is lateinit, calling any accessor before init throws
     * UninitializedPropertyAccessException, and a second init swaps the model for all later calls.
     */
    private lateinit var storeViewModel: StoreViewModel

    fun init(store: StoreViewModel) {
        storeViewModel = store
    }

    fun topActivity(): MutableLiveData<String> = storeViewModel.topActivity

    fun userInfo(): MutableLiveData<UserInfo> = storeViewModel.userInfo

    fun entranceRecommendCourses(): MutableLiveData<AccompanyAudioBean> = storeViewModel.entranceRecommendCourses

    fun currentPlayAccompanyAudioId(): MutableLiveData<Long> = storeViewModel.currentPlayAccompanyAudioId

    fun reStartSignal(): MutableLiveData<String> = storeViewModel.reStartSignal

    fun openCocosSignal(): MutableLiveData<String> = storeViewModel.openCocosSignal

    fun switchModeEvent(): MutableLiveData<Boolean> = storeViewModel.switchModeEvent
}
