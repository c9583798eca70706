/*
 * Static front over one swappable writer. Every call reads the volatile logImp once into a local
 * and forwards to that, so a writer swapped or cleared at the same time never causes a null
 * dereference mid-call.
 */
package com.ximalaya.ting.android.xmlog.manager;

/**
 * The log front: XmLogger writes through it to the writer set with setLogImp (Xlog). Without a
 * writer, logs are dropped.
 */
public class Log {

    public interface LogImp {
        void logD(String tag, String msg);

        void appenderClose();

        void appenderFlush(boolean isSync);
    }

    private static volatile LogImp logImp;

    /**
     * Passing null turns logging, flush and close into no-ops.
     */
    public static void setLogImp(LogImp imp) {
        logImp = imp;
    }

    public static void d(String tag, String msg) {
        LogImp imp = logImp;
        if (imp != null) {
            imp.logD(tag, msg);
        }
    }

    public static void appenderClose() {
        LogImp imp = logImp;
        if (imp != null) {
            imp.appenderClose();
        }
    }

    public static void appenderFlush(boolean isSync) {
        LogImp imp = logImp;
        if (imp != null) {
            imp.appenderFlush(isSync);
        }
    }
}
