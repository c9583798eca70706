/*
 * Checks the WebView lock file for a given directory suffix. When the file cannot be locked, or
 * the check throws, it deletes the file and recreates it empty. It does nothing when the file is
 * absent, and an empty suffix selects the plain app_webview directory.
 */
package com.talreto.common.android.lib.util

import android.content.Context

import java.io.File
import java.io.RandomAccessFile
import java.nio.channels.FileLock

object UtilWebView {
    private const val TAG = "WebViewUtil"

    fun tryLockOrRecreateFile(context: Context, suffix: String) {
        val directorySuffix = if (suffix.isEmpty()) "" else "_$suffix"
        // Suffix "p1" gives dataDir/app_webview_p1/webview_data.lock. Context.dataDir needs API 24
        // or higher.
        val webviewLockPath = "${context.dataDir.absolutePath}/app_webview$directorySuffix/webview_data.lock"
        UtilLog.d(TAG, "WebView锁路径：$webviewLockPath")
        val file = File(webviewLockPath)
        if (!file.exists()) return
        try {
            // The channel, and with it the file, is closed once the lock has been tried.
            RandomAccessFile(file, "rw").channel.use { lockChannel ->
                val lock: FileLock? = lockChannel.tryLock()
                if (lock != null) {
                    lock.close()
                } else {
                    // The file is recreated only if the delete succeeded.
                    createFile(file, file.delete())
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            UtilLog.d(TAG, "tryLockOrRecreateFile exception:${e.message}")
            // On any failure to open or lock, the file is deleted if present and recreated only
            // when that delete succeeded.
            createFile(file, if (file.exists()) file.delete() else false)
        }
    }

    /**
     * Creates an empty file only when create is true and nothing exists at the path. Creation
     * errors are logged and not rethrown.
     */
    private fun createFile(file: File, create: Boolean) {
        try {
            if (create && !file.exists()) file.createNewFile()
        } catch (e: Exception) {
            e.printStackTrace()
            UtilLog.d(TAG, "createFile exception:${e.message}")
        }
    }
}
