/*
 * Finds the current process name by pid through UtilProcess, and falls back to the package name
 * when that lookup gives null or an empty string.
 */
package com.ximalaya.ting.android.xmlog.manager;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import com.talreto.common.android.lib.util.UtilProcess;

public class Util {

    /** This process's name (the package name, or "package:suffix" for the app's other processes). */
    public static String getProcessName(Context context) {
        String name = UtilProcess.INSTANCE.getProcessName(Process.myPid());
        return TextUtils.isEmpty(name) ? context.getPackageName() : name;
    }
}
