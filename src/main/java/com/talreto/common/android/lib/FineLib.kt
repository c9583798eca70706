/*
 * Holds library-wide settings in one singleton that initLib fills in. initLib must run before
 * anything reads currentApplication or filePath, since both are lateinit and throw if read unset.
 * The call passes the application's resources to UtilResource and UtilScreen, can install a
 * SharedPreference name and a retry-handler factory in UtilNetwork, and sets the permission dialog
 * style.
 */
package com.talreto.common.android.lib

import android.app.Application
import android.content.Context
import android.graphics.Typeface

import com.talreto.common.android.lib.network.UtilNetwork
import com.talreto.common.android.lib.util.PermissionTipStyle
import com.talreto.common.android.lib.util.permissionDialogStyle
import com.talreto.common.android.lib.util.UtilResource
import com.talreto.common.android.lib.util.UtilScreen
import com.talreto.common.android.lib.util.UtilSharedPreference

import io.reactivex.Observable
import io.reactivex.functions.Function

object FineLib {
    lateinit var currentApplication: Application
    lateinit var filePath: String
    var DEBUG = false
    var isRunningTest = false

    /**
     * Both typefaces are public vars, so callers may swap in their own fonts at any time.
     */
    var customFontTf = Typeface.create("sans-serif", Typeface.NORMAL)
    var customBoldFontTf = Typeface.create("sans-serif-light", Typeface.BOLD)


    fun initLib(
        application: Application,
        filePath: String = "/finelib",
        sharedPreferenceName: String? = null,
        fileProviderAuthority: String = "com.talreto.common.android.lib.fileProvider",
        extra: String? = null,
        generateRetryWhenHandler: ((String, Int, Int, Boolean) -> Function<Observable<Throwable>, Observable<*>>)? = null,
        debug: Boolean = false,
        style: PermissionTipStyle? = null,
    ) {
        currentApplication = application
        this.filePath = filePath
        DEBUG = debug
        // A null factory leaves any handler already set in UtilNetwork in place.
        generateRetryWhenHandler?.let {
            UtilNetwork.generateObservableRetryWhenHandler = it
        }
        // A null or empty name skips SharedPreference setup; it can still be done later through
        // initSharePreference.
        if (sharedPreferenceName?.isNotEmpty() == true) {
            UtilSharedPreference.initSharedPreference(currentApplication, sharedPreferenceName)
        }

        UtilResource.init(currentApplication.resources)
        UtilScreen.init(currentApplication.resources)

        // This assignment is unconditional, so passing no style clears any style set earlier.
        permissionDialogStyle = style
    }


    fun initSharePreference(context: Context, spName: String) {
        UtilSharedPreference.initSharedPreference(context, spName)
    }


    fun getVersion() = "1.3.3"
}
