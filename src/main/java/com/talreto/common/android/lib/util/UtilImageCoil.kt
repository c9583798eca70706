/*
 * Wraps one shared Coil ImageLoader in a singleton so callers can queue image requests into
 * ImageViews or custom Targets. init must run before any load call, because every loading path
 * goes through getImageLoader, which throws while the loader is still null. load builds a request
 * from whichever data source is non-null and applies only the options that were passed. The loadIV
 * overloads fill in defaults and hand off to load, while the loadTarget overloads build their own
 * request. Each call returns Coil's Disposable, which can be used to cancel that request.
 */
package com.talreto.common.android.lib.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.widget.ImageView
import androidx.lifecycle.Lifecycle
import coil.ImageLoader
import coil.ComponentRegistry
import coil.decode.ImageDecoderDecoder
import coil.decode.GifDecoder
import coil.request.CachePolicy
import coil.request.ImageRequest
import coil.request.Disposable
import coil.target.Target
import coil.transform.RoundedCornersTransformation
import coil.transform.Transformation
import java.io.File

/**
 * 图片工具类，基于Coil封装
 */
object UtilImageCoil {

    /**
     * Set by init and shared by every request; it stays null until then.
     */
    private var imageLoader: ImageLoader? = null
    private fun getImageLoader(): ImageLoader {
        return imageLoader ?: throw UninitializedPropertyAccessException("Must call UtilImageCoil.init(context) first!")
    }

    /**
     * 初始化 ImageLoader
     */
    fun init(context: Context) {
        // Later calls are ignored, so the loader keeps the context from the first call.
        if (imageLoader == null) {
            imageLoader = ImageLoader.Builder(context)
                .componentRegistry(ComponentRegistry.Builder().apply {
                    // On API 28 and above the platform ImageDecoder handles animated images; older
                    // versions get Coil's GifDecoder instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        add(ImageDecoderDecoder(context))
                    } else {
                        add(GifDecoder())
                    }
                }.build())
                .build()
        }
    }

    /**
     * 加载图片（支持多种数据源，支持更多ImageView设置，缓存控制）
     */
    fun load(
        target: ImageView,
        data: String? = null,
        uri: Uri? = null,
        bitmap: Bitmap? = null,
        resId: Int? = null,
        drawable: Drawable? = null,
        file: File? = null,
        // 可选参数
        crossfade: Boolean = false,
        lifecycle: Lifecycle? = null,
        placeholder: Int? = null,
        size: Int? = null,
        radius: Float? = null,
        bitmapConfig: Bitmap.Config? = null,
        transformations: List<Transformation>? = null,
        memoryCachePolicy: CachePolicy? = null,
        diskCachePolicy: CachePolicy? = null,
        networkCachePolicy: CachePolicy? = null,
        listener: ImageRequest.Listener? = null
    ): Disposable {
        // Picks the first non-null source in this fixed order. For example, passing both data and
        // file loads data. If every source is null, the request is built with null data.
        val source = data ?: uri ?: bitmap ?: resId ?: drawable ?: file
        val builder = ImageRequest.Builder(target.context)
            .data(source)
            .target(target)
        // Each option is applied only when it is given, so Coil's own defaults hold for anything
        // left null.
        listener?.let { builder.listener(it) }
        diskCachePolicy?.let { builder.diskCachePolicy(it) }
        memoryCachePolicy?.let { builder.memoryCachePolicy(it) }
        networkCachePolicy?.let { builder.networkCachePolicy(it) }
        builder.crossfade(crossfade)
        placeholder?.let { builder.placeholder(it) }
        lifecycle?.let { builder.lifecycle(it) }
        size?.let { builder.size(it) }
        bitmapConfig?.let { builder.bitmapConfig(it) }
        val mutableTransformations = mutableListOf<Transformation>()
        // The rounded-corner transformation is added first, so it runs before any caller-supplied
        // transformations. Setting transformations is skipped when the combined list is empty.
        radius?.let { mutableTransformations.add(RoundedCornersTransformation(it)) }
        transformations?.let { mutableTransformations.addAll(it) }
        if (mutableTransformations.isNotEmpty()) builder.transformations(mutableTransformations)
        val request = builder.build()
        return getImageLoader().enqueue(request)
    }

    /**
     * 通用加载方法，允许外部自定义ImageRequest.Builder
     */
    fun loadCommon(requestBuilder: ImageRequest.Builder): Disposable {
        // The caller configures the builder freely; this method only supplies the shared loader.
        return getImageLoader().enqueue(requestBuilder.build())
    }

    /**
     * 加载图片到ImageView
     */
    fun loadIV(
        target: ImageView,
        dataUrl: String = "",
        placeholder: Int? = null,
        size: Int? = null
    ): Disposable {
        // Passes the URL as data, which comes first in load's source order, so the empty default
        // URL is sent as the source rather than falling through to a later one.
        return load(
            target = target, data = dataUrl, placeholder = placeholder, size = size
        )
    }

    /**
     * 加载图片到自定义Target
     */
    fun loadTarget(
        context: Context,
        target: Target,
        dataUrl: String = "",
        placeholder: Int? = null,
        error: Int? = null
    ): Disposable {
        // Unlike load, this builds its own request and is the only path here that sets an error
        // drawable.
        val builder = ImageRequest.Builder(context)
            .data(dataUrl)
            .target(target)
        placeholder?.let { builder.placeholder(it) }
        error?.let { builder.error(it) }

        val request = builder.build()
        return getImageLoader().enqueue(request)
    }

    /**
     * Forwards with an empty URL and no placeholder or size.
     */
    fun loadIV(target: ImageView): Disposable {
        return loadIV(target, "", null, null)
    }

    fun loadIV(target: ImageView, dataUrl: String): Disposable {
        return loadIV(target, dataUrl, null, null)
    }

    fun loadIV(target: ImageView, dataUrl: String, placeholder: Int?): Disposable {
        return loadIV(target, dataUrl, placeholder, null)
    }

    /**
     * Forwards with an empty URL and no placeholder or error drawable.
     */
    fun loadTarget(context: Context, target: Target): Disposable {
        return loadTarget(context, target, "", null, null)
    }

    fun loadTarget(context: Context, target: Target, dataUrl: String): Disposable {
        return loadTarget(context, target, dataUrl, null, null)
    }

    fun loadTarget(context: Context, target: Target, dataUrl: String, placeholder: Int?): Disposable {
        return loadTarget(context, target, dataUrl, placeholder, null)
    }

}
