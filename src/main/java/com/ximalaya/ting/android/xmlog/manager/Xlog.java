/*
 * Keeps log lines in a static StringBuilder that also serves as the lock, and appends them to a
 * daily file. open sets the static settings, logD appends and writes when the mode or size calls
 * for it, and flush and close empty the buffer. All instances share this static state. Logging
 * before open or after close writes nothing to the file.
 */
package com.ximalaya.ting.android.xmlog.manager;

import com.ximalaya.ting.android.xmlog.action.ILogLibLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The log file writer, in plain Java: lines go to one file a day in the log folder,
 * {@code <logDir>/<namePrefix>_<yyyyMMdd>.xlog}. In async mode (0) they are kept in memory until a
 * flush or until 16 KB are waiting; in sync mode (1) each line is written at once. The files are
 * plain text (no native library, no encryption).
 */
public class Xlog implements Log.LogImp {

    private static final int LEVEL_DEBUG = 1;
    private static final int MODE_ASYNC = 0;
    /**
     * Counted in chars, not bytes: a write starts once 16384 chars wait, and multi-byte UTF-8 text
     * puts more bytes on disk.
     */
    private static final int BUFFER_LIMIT = 16 * 1024;

    private static String cacheDir;
    private static String logDir;
    private static String namePrefix;
    private static int level;
    private static int mode;
    private static boolean consoleLogOpen;
    private static boolean closed;
    private static final StringBuilder buffer = new StringBuilder();

    public static void open(boolean isLoadLib, int level, int mode, String cacheDir, String logDir,
                            String namePrefix, String pubKey, ILogLibLoader libLoader) {
        // Settings change under the buffer lock, so a logD running at the same time never sees a
        // half-changed setup. Clearing closed lets the writer be opened again after appenderClose.
        synchronized (buffer) {
            Xlog.level = level;
            Xlog.mode = mode;
            Xlog.cacheDir = cacheDir;
            Xlog.logDir = logDir;
            Xlog.namePrefix = namePrefix;
            closed = false;
        }
        checkLogDir();
    }

    public static void setConsoleLogOpen(boolean open) {
        consoleLogOpen = open;
    }

    /** Makes the log and cache folders when they are missing. */
    public static void checkLogDir() {
        if (logDir != null) {
            new File(logDir).mkdirs();
        }
        if (cacheDir != null) {
            new File(cacheDir).mkdirs();
        }
    }

    /** Today's log file. */
    private static File currentLogFile() {
        String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        return new File(logDir, namePrefix + "_" + day + ".xlog");
    }

    @Override
    public void logD(String tag, String msg) {
        // Level 1 or below lets debug lines through. At level 2 a line is dropped here, before the
        // console echo.
        if (msg == null || level > LEVEL_DEBUG) {
            return;
        }
        if (consoleLogOpen) {
            android.util.Log.d(tag, msg);
        }
        synchronized (buffer) {
            if (closed || logDir == null) {
                return;
            }
            buffer.append(msg);
            // Each entry gets exactly one newline: "a" becomes "a\n", while "b\n" stays as it is.
            if (!msg.endsWith("\n")) {
                buffer.append('\n');
            }
            // Any mode other than 0 writes at once. In mode 0 short lines collect until about 16
            // KB wait or a flush comes.
            if (mode != MODE_ASYNC || buffer.length() >= BUFFER_LIMIT) {
                writeBuffer();
            }
        }
    }

    @Override
    public void appenderClose() {
        synchronized (buffer) {
            writeBuffer();
            // The buffer is emptied before closed is set, so lines logged before close still reach
            // the file, and later logD calls return early.
            closed = true;
        }
    }

    /** Writes what is waiting; both kinds of flush are done before this returns. */
    @Override
    public void appenderFlush(boolean isSync) {
        synchronized (buffer) {
            writeBuffer();
        }
    }

    /**
     * Callers hold the buffer lock. The buffer is cleared only after a successful write, so after
     * an IOException the lines stay and go out with the next write. The day is taken at write
     * time, so lines buffered before midnight land in the next day's file.
     */
    private static void writeBuffer() {
        if (buffer.length() == 0 || logDir == null) {
            return;
        }
        checkLogDir();
        try (OutputStream out = new FileOutputStream(currentLogFile(), true)) {
            out.write(buffer.toString().getBytes(StandardCharsets.UTF_8));
            buffer.setLength(0);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
