/*
 * Pairs a FileObserver on the log directory with a private HandlerThread that runs flushes. The
 * flush Runnable reposts itself every 15 s once asyncFlush has started it, until stopWatching
 * removes it. A delete or move of the directory calls Xlog.checkLogDir to make it again.
 */
package com.ximalaya.ting.android.xmlog.manager;

import android.content.Context;
import android.os.FileObserver;
import android.os.Handler;
import android.os.HandlerThread;

/**
 * Watches the log folder and flushes the log writer: asyncFlush(delay) writes what is waiting after
 * the delay, and then every 15 s. When the folder itself is deleted or moved, it is made again.
 */
public class LogFileObserver extends FileObserver {

    private static final long FLUSH_INTERVAL = 15000L;

    private final Handler handler;
    private final Runnable flush = new Runnable() {
        @Override
        public void run() {
            Log.appenderFlush(false);
            handler.postDelayed(this, FLUSH_INTERVAL);
        }
    };

    public LogFileObserver(Context context, String logDir, XmLogConfig config) {
        super(logDir, DELETE_SELF | MOVE_SELF);
        HandlerThread thread = new HandlerThread("xlog_flush");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public void asyncFlush(long delayMs) {
        // Removing first keeps a single flush chain. Calling asyncFlush(0) twice still leaves one
        // 15 s cycle, not two.
        handler.removeCallbacks(flush);
        handler.postDelayed(flush, delayMs);
    }

    /** Also stops the periodic flush. */
    @Override
    public void stopWatching() {
        super.stopWatching();
        handler.removeCallbacks(flush);
    }

    @Override
    public void onEvent(int event, String path) {
        Xlog.checkLogDir();
    }
}
