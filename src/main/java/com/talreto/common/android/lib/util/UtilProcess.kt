/*
 * Identifies the process this code runs in and tears down the app's running services, tasks and
 * process. isMainProcess compares the process name with the package name. The name is looked up
 * once through getProcessName and kept in sCurProcessName. On API 28 and up the lookup uses
 * Application.getProcessName; below that it reads /proc/<pid>/cmdline. stopServiceAndProcess stops
 * the matching services, then finishes the app tasks through finishAndRemoveTask, then kills the
 * current process, so it never returns to its caller.
 */
package com.talreto.common.android.lib.util

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.TextUtils

import java.io.BufferedReader
import java.io.FileReader
import java.io.IOException

object UtilProcess {

    /**
     * Cached process name; while it is null or empty, every read of curProcessName tries the
     * lookup again.
     */
    private var sCurProcessName: String? = null

    /**
     * judge current process is  the main process or not ?
     */
    fun isMainProcess(context: Context): Boolean? {
        // Returns null rather than false when no name can be found, so callers have three outcomes
        // to handle.
        val curProcessName = curProcessName ?: return null

        // A process declared with a suffix, such as "pkg:remote", does not equal "pkg" and so
        // counts as not main.
        return curProcessName == context.packageName
    }


    /**
     * get current process name
     *
     * @return String
     */
    private val curProcessName: String?
        get() {
            if (sCurProcessName.isNullOrEmpty()) {
                sCurProcessName = getProcessName(android.os.Process.myPid())
            }
            return sCurProcessName

        }

    fun getProcessName(pid: Int): String? {
        // On API 28 and up the pid argument is ignored and the calling process's name is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName()
        } else {
            var reader: BufferedReader? = null
            try {
                reader = BufferedReader(FileReader("/proc/$pid/cmdline"))
                var processName = reader.readLine()
                if (!TextUtils.isEmpty(processName)) {
                    // strips whitespace and control characters such as the trailing '\u0000'
                    processName = processName.trim { it <= ' ' }
                }
                return processName
            } catch (throwable: Throwable) {
                // Any failure, including a missing cmdline file, falls through to the null return
                // below.
                throwable.printStackTrace()
            } finally {
                try {
                    reader?.close()
                } catch (exception: IOException) {
                    exception.printStackTrace()
                }

            }
        }

        return null
    }


    fun stopServiceAndProcess(context: Context, appId: String) {

        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val serviceList = activityManager.getRunningServices(Int.MAX_VALUE)
        val list = ArrayList<ActivityManager.RunningServiceInfo>()
        for (info in serviceList) {
            // This is a substring match, so an appId of "com.a" also matches a process named
            // "com.ab".
            if (info.process.contains(appId)) {
                list.add(info)
            }
        }
        for (serviceinfo in list) {
            context.stopService(Intent().setComponent(serviceinfo.service))
        }
        finishAndRemoveTask(context)
        // Runs last because killing the process ends execution; services and tasks must be stopped
        // before this.
        android.os.Process.killProcess(android.os.Process.myPid())
    }

    fun finishAndRemoveTask(context: Context) {
        val manager =
            context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val appTaskList = manager.appTasks
        if (appTaskList != null) {
            for (appTask in appTaskList) {
                try {
                    // The exception is caught per task, so one task that fails does not stop the
                    // rest from being finished.
                    appTask.finishAndRemoveTask()
                } catch (exception: IllegalArgumentException) {
                    exception.printStackTrace()
                }

            }
        }
    }
}
