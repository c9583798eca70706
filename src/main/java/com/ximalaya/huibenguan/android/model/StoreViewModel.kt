/*
 * Holds shared app state as LiveData fields; each one has no value until something is posted to
 * it.
 */
package com.ximalaya.huibenguan.android.model

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.ximalaya.huibenguan.android.model.info.AccompanyAudioBean
import com.ximalaya.huibenguan.android.model.info.UserInfo

/**
 * Two fields are var, so their LiveData objects can be replaced, and StoreManager reads the field
 * on every call, so observers of a replaced instance stop getting new values.
 */
class StoreViewModel(application: Application) : AndroidViewModel(application) {
    // 顶部activity
    val topActivity = MutableLiveData<String>()

    // 用户信息
    val userInfo = MutableLiveData<UserInfo>()

    // 入口推荐课程
    var entranceRecommendCourses = MutableLiveData<AccompanyAudioBean>()

    // 当前播放的课程id
    var currentPlayAccompanyAudioId = MutableLiveData<Long>()

    // 重新启动signal
    val reStartSignal = MutableLiveData<String>()

    // 打开cocos signal
    val openCocosSignal = MutableLiveData<String>()

    // 切换模式事件
    val switchModeEvent = MutableLiveData<Boolean>()

}
