/*
 * It has one method, so a lambda can serve as the sink.
 */
package com.ximalaya.ting.android.loginservice;

/**
 * Where the service's debug lines go.
 */
public interface LogSink {
    void log(String tag, String msg);
}
