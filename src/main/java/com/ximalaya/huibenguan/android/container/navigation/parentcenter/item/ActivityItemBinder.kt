/*
 * Keeps the clear-cache row's value in step with the disk. Each bind and each tap start a
 * background thread that first runs its work (nothing, or deleting), then measures both cache
 * directories. It then posts the formatted total back to the main thread.
 */
package com.ximalaya.huibenguan.android.container.navigation.parentcenter.item

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.text.format.Formatter
import android.view.View
import com.talreto.common.android.lib.util.UtilFile
import com.talreto.common.android.lib.util.UtilToast
import com.ximalaya.jinjinread.android.R
import kotlin.concurrent.thread

/**
 * The clear-cache row: shows the size of the app's caches (its cache directories, where the HTTP
 * client, the image loader and the web view keep their files) and empties them on a tap. The
 * files are counted and deleted off the main thread.
 */
class ActivityItemBinder(private val host: Activity, view: View?, model: ItemModel) : BaseItem(host, view, model) {
    /**
     * listOfNotNull drops the external cache directory when it is unavailable, so the list may
     * hold only the internal one.
     */
    private val cacheDirs = listOfNotNull(host.cacheDir, host.externalCacheDir)

    override fun bind() {
        super.bind()
        // Empty work and done: binding only measures, so the row shows the current size without a
        // toast.
        inBackground({}, {})
    }

    /**
     * runCatching wraps each directory separately, so a failure in one still lets the other be
     * emptied and the size be shown.
     */
    override fun onClick() = inBackground({ cacheDirs.forEach { runCatching { UtilFile.deleteContents(it) } } }) {
        UtilToast.show(host.getString(R.string.cache_cleared))
    }

    /** Runs [work] in the background, then shows the caches' size and runs [done] on the main thread. */
    private fun inBackground(work: () -> Unit, done: () -> Unit) {
        val main = Handler(Looper.getMainLooper())
        thread {
            work()
            // The size is measured after work has run, so after a clear it reflects what deletion
            // left, for example "0 B".
            val size = Formatter.formatShortFileSize(host, cacheDirs.sumOf { UtilFile.getPathFileSize(it) })
            // Views and the model are touched only inside the posted block, on the main thread.
            main.post {
                model.value = size
                showValue()
                done()
            }
        }
    }
}
