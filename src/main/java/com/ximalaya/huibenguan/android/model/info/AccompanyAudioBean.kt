package com.ximalaya.huibenguan.android.model.info

/**
 * A recommended accompanying course on the entrance page; nothing reads its fields yet.
 */
class AccompanyAudioBean
