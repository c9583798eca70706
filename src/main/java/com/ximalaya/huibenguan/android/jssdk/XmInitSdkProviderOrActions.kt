package com.ximalaya.huibenguan.android.jssdk

/**
 * The class that the hybrid JS SDK loads at init (by its no-argument constructor) for the app's own
 * JS providers and actions. The app's pages use only the SDK's own actions, so it adds none.
 */
class XmInitSdkProviderOrActions
