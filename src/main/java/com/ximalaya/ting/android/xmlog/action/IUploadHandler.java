package com.ximalaya.ting.android.xmlog.action;

import com.ximalaya.ting.android.xmlog.XmLogger;

/**
 * Sends logs to the log server. XmLogger writes its files into the handler's folders (when both are
 * given) and hands it the sync logs.
 */
public interface IUploadHandler {

    /** The folder for the log writer's working files, or empty for XmLogger's default. */
    String getCacheDir();

    /** The folder the log files are written to, or empty for XmLogger's default. */
    String getFileDir();

    /** Whether sync logs may be sent now; when not, XmLogger writes them to the file instead. */
    boolean canUploadSync();

    /** A sync log, to be sent to the server. */
    void uploadSyncLog(XmLogger.Builder builder);

    /** A log that matched the single-log debug switch (XmLogger.Control.setIfDebugSingleLog). */
    void onDebugLog(String type, String subType, String log);
}
