/*
 * Reports screen size, orientation, density conversions and system bar heights, all read from the
 * Resources that init stores. Every member needs init to have run first. Each getter reads
 * displayMetrics again on every call instead of caching values.
 */
package com.talreto.common.android.lib.util

import android.content.res.Resources
import android.util.DisplayMetrics

/**
 * @Summary:屏幕相关
 */

object UtilScreen {
    private lateinit var sResources: Resources

    fun init(resources: Resources) {
        sResources = resources
    }

    /**
     * @return 屏幕宽度
     */
    val screenWidth: Int
        get() = sResources.displayMetrics.widthPixels

    /**
     * @return 屏幕高度
     */
    val screenHeight: Int
        get() = sResources.displayMetrics.heightPixels

    /**
     * 获取DisplayMetrics
     */
    val displayMetrics: DisplayMetrics
        get() = sResources.displayMetrics


    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    fun px2dp(pxValue: Int): Int {
        val scale = sResources.displayMetrics.density
        // Adding 0.5 before toInt rounds half-up for positive values: 100 px at density 3.0 gives
        // 33.83, which becomes 34 dp.
        return (pxValue / scale + 0.5f).toInt()
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 sp
     */
    fun px2sp(pxValue: Int): Int {
        // scaledDensity includes the user's font-size setting, so the sp results change with that
        // setting.
        val fontScale = sResources.displayMetrics.scaledDensity
        return (pxValue / fontScale + 0.5f).toInt()
    }


    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    fun dp2px(dpValue: Float): Int {
        val scale = sResources.displayMetrics.density
        // For example, 10 dp at density 2.75 gives 27.5 + 0.5 = 28.0, which becomes 28 px.
        return (dpValue * scale + 0.5f).toInt()
    }

    /**
     * 根据手机的分辨率从 sp 的单位 转成为 px(像素)
     */
    fun sp2px(spValue: Float): Int {
        val fontScale = sResources.displayMetrics.scaledDensity
        return (spValue * fontScale + 0.5f).toInt()
    }

    /**
     * @return 屏幕方向类型
     */
    val screenOrientation: Int
        get() {
            // Orientation comes from the pixel dimensions, not from the Configuration orientation.
            return if (screenWidth == screenHeight) {
                //正方形
                0
            } else if (screenWidth < screenHeight) {
                //竖向
                1
            } else {
                //横向
                2
            }
        }

    /**
     * @return 获取状态栏高度
     */
    val statusBarHeight: Int
        get() {
            // getIdentifier returns 0 when the platform has no such dimen, and
            // getDimensionPixelSize(0) then throws Resources.NotFoundException.
            val id = sResources.getIdentifier("status_bar_height", "dimen", "android")
            return sResources.getDimensionPixelSize(id)
        }

    val navigationBarHeight: Int
        get() {
            // Same lookup as statusBarHeight, so it throws in the same way when the platform lacks
            // this dimen.
            val id = sResources.getIdentifier("navigation_bar_height", "dimen", "android")
            return sResources.getDimensionPixelSize(id)
        }
}
