/*
 * Looks up Android resources through a Resources instance that init stores, so init must run
 * before any other call. Colors are the exception: they resolve through ContextCompat on
 * FineLib.currentApplication. getVectorDrawableCompat and getGradientColorById both build on
 * getColor. The gradient helper resolves two colors and blends each RGB channel linearly by a
 * fraction.
 */
package com.talreto.common.android.lib.util

import android.annotation.SuppressLint
import android.content.res.AssetFileDescriptor
import android.content.res.Resources
import android.graphics.Color

import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.annotation.IntegerRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

import com.talreto.common.android.lib.FineLib

/**
 * @Summary: 资源操作工具类
 */

object UtilResource {

    /**
     * Because the property is lateinit, reading it before init throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var sResources: Resources

    fun init(resources: Resources) {
        sResources = resources
    }

    /**
     * @param resId
     * @return 通过ResId获得对应的字符串
     */
    fun getString(@StringRes resId: Int): String {
        return sResources.getString(resId)
    }

    /**
     * @param resId
     * @return 通过ResId获得对应的int值
     */
    fun getDimensionPixelSize(@DimenRes resId: Int): Int {
        return sResources.getDimensionPixelSize(resId)
    }

    /**
     * @param resId
     * @return 通过ResId获得int值
     */
    fun getInteger(@IntegerRes resId: Int): Int {
        return sResources.getInteger(resId)
    }

    /**
     * @param colorResId
     * @return 通过ResId获得对应的颜色
     */
    fun getColor(@ColorRes colorResId: Int): Int {

        // Unlike the other getters, this does not read sResources, so it does not depend on init.
        return ContextCompat.getColor(FineLib.currentApplication, colorResId)
    }

    /**
     * @param fileName
     * @return 通过文件名获得Assets文件AssetFileDescriptor，失败时返回null
     */
    fun getAssetsFile(fileName: String): AssetFileDescriptor? {
        var fileDescriptor: AssetFileDescriptor?
        try {
            // openFd works only for assets stored uncompressed in the APK; it throws for
            // compressed assets, and that case comes back as null. Callers own the returned
            // descriptor and must close it.
            fileDescriptor = sResources.assets.openFd(fileName)
        } catch (e: Exception) {
            fileDescriptor = null
        }

        return fileDescriptor
    }

    /**
     * Description : 获取矢量图
     *
     * @param resId        图片资源ID
     * @param tintColorRes 矢量图颜色资源ID
     */

    @SuppressLint("PrivateResource")
    fun getVectorDrawableCompat(
        @DrawableRes resId: Int,
        @ColorRes tintColorRes: Int
    ): VectorDrawableCompat? {
        // create returns null when the resource cannot be inflated as a vector; the safe call then
        // skips the tint, and null is returned.
        val drawable = VectorDrawableCompat.create(sResources, resId, null)
        drawable?.setTint(getColor(tintColorRes))
        return drawable
    }

    /**
     * @param startId
     * @param endId
     * @param fraction 比例 0 - 1
     * @return 颜色值
     * @Summary 获取渐变色
     */
    fun getGradientColorById(@ColorRes startId: Int, @ColorRes endId: Int, fraction: Float): Int {
        return getGradientColor(getColor(startId), getColor(endId), fraction)
    }

    /**
     * @param startcolor
     * @param endcolor
     * @param fraction   比例 0 - 1
     * @return 颜色值
     * @Summary 获取渐变色
     */
    private fun getGradientColor(startcolor: Int, endcolor: Int, fraction: Float): Int {
        // Alpha is dropped here, and Color.rgb builds a fully opaque result whatever the alpha of
        // either input.
        val sr = Color.red(startcolor)
        val sg = Color.green(startcolor)
        val sb = Color.blue(startcolor)
        val er = Color.red(endcolor)
        val eg = Color.green(endcolor)
        val eb = Color.blue(endcolor)

        // toInt truncates the value: with start 0, end 255 and fraction 0.5, the channel is 127.5,
        // which becomes 127.
        val tr = (sr + (er - sr) * fraction).toInt()
        val tg = (sg + (eg - sg) * fraction).toInt()
        val tb = (sb + (eb - sb) * fraction).toInt()
        return Color.rgb(tr, tg, tb)
    }
}
