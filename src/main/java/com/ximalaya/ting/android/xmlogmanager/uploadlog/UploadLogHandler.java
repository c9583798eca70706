/*
 * Collects sync logs in a list under a lock and sends them in batches on one background thread,
 * and uploads recent log files on request. The most recently constructed handler becomes the
 * static current instance used by upload(). The threshold and report switch are static, so they
 * apply to whichever handler is current.
 */
package com.ximalaya.ting.android.xmlogmanager.uploadlog;

import android.content.Context;

import com.ximalaya.huibenguan.android.service.config.LogUploadRequester;
import com.ximalaya.ting.android.xmlog.XmLogger;
import com.ximalaya.ting.android.xmlog.action.IUploadHandler;
import com.ximalaya.ting.android.xmlog.manager.XmLogConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * XmLogger's upload handler: sends the sync logs to the log server through LogUploadRequester,
 * and the log files when upload(Context, int) asks for them. Sync logs are sent once the
 * threshold's count of them is waiting (1 unless setDevThreshold changes it), and only while
 * reporting is enabled; a batch the server doesn't take goes to the log file instead.
 */
public class UploadLogHandler implements IUploadHandler {

    private static volatile int threshold = 1;
    private static volatile boolean reportEnabled;
    /**
     * Set by each constructor, so a newer handler replaces the older one for upload(); null until
     * one is built.
     */
    private static volatile UploadLogHandler current;

    private final Context context;
    private final LogUploadRequester requester;
    private final List<XmLogger.Builder> pending = new ArrayList<>();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public UploadLogHandler(Context context, LogUploadRequester requester) {
        this.context = context.getApplicationContext();
        this.requester = requester;
        current = this;
    }

    /** Sync logs are sent in batches of this many. */
    public static void setDevThreshold(int count) {
        // Values below 1 become 1. setDevThreshold(0) or setDevThreshold(-5) sends each log at
        // once, while setDevThreshold(10) waits for ten.
        threshold = Math.max(1, count);
    }

    public static void setReportEnabled(boolean enabled) {
        reportEnabled = enabled;
    }

    /**
     * Sends the waiting sync logs and the log files written in the last {@code days} days, unless
     * XmLogger.Control.setNotSend(true) holds them back.
     */
    public static void upload(Context context, final int days) {
        final UploadLogHandler handler = current;
        if (handler == null || XmLogger.Control.isNotSend()) {
            return;
        }
        // Runs on the single executor, so it takes turns with batch sends: pending logs go first,
        // then files.
        handler.executor.execute(new Runnable() {
            @Override
            public void run() {
                handler.sendPending();
                handler.sendFiles(days);
            }
        });
    }

    @Override
    public String getCacheDir() {
        return new File(context.getFilesDir(), "xlog/cache").getPath();
    }

    @Override
    public String getFileDir() {
        return new File(context.getFilesDir(), "xlog/files").getPath();
    }

    @Override
    public boolean canUploadSync() {
        return reportEnabled;
    }

    @Override
    public void uploadSyncLog(XmLogger.Builder builder) {
        synchronized (pending) {
            pending.add(builder);
            // Below the threshold the log only waits. With threshold 3, the third call queues a
            // send, and that task takes whatever is pending when it runs. The task is queued
            // outside the lock.
            if (pending.size() < threshold) {
                return;
            }
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                sendPending();
            }
        });
    }

    @Override
    public void onDebugLog(String type, String subType, String log) {
        XmLogConfig.LogDebugListener listener = XmLogger.getConfig().getLogDebugListener();
        if (listener != null) {
            listener.onLogDebug(log);
        }
    }

    private void sendPending() {
        List<XmLogger.Builder> batch;
        synchronized (pending) {
            // Copying and clearing under the lock lets new logs be added while this batch is sent.
            // An empty list means an earlier task already took them.
            batch = new ArrayList<>(pending);
            pending.clear();
        }
        if (batch.isEmpty()) {
            return;
        }
        List<String> lines = new ArrayList<>(batch.size());
        for (XmLogger.Builder builder : batch) {
            lines.add(builder.buildLogStr());
        }
        // When the requester returns false, each log of the batch is passed back to XmLogger.log
        // once.
        if (!requester.uploadSyncLogs(lines, XmLogger.getConfig().getAppVersion())) {
            for (XmLogger.Builder builder : batch) {
                XmLogger.log(builder);
            }
        }
    }

    private void sendFiles(int days) {
        // XmLogger.flush(true) is called before the listing so that the listing can include what
        // it writes.
        XmLogger.flush(true);
        File[] files = new File(getFileDir()).listFiles();
        if (files == null) {
            return;
        }
        // Files are chosen by modification time: with days 3, any file changed in the last 72
        // hours is sent. A missing directory gives null from listFiles, and nothing is sent.
        long since = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(days);
        for (File file : files) {
            if (file.isFile() && file.lastModified() >= since) {
                requester.uploadLogFile(file, XmLogger.getConfig().getAppVersion());
            }
        }
    }
}
