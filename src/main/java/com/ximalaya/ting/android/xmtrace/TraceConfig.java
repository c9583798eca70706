/*
 * Settings object that only its Builder can fill, since the constructor is private and all setters
 * sit on the Builder. The context and HTTP transport are fixed at construction. The other fields
 * start as null, false or 0, except deduplication.
 */
package com.ximalaya.ting.android.xmtrace;

import android.content.Context;

/**
 * The trace settings. The app, device, version and mode go with every request to the trace server;
 * debug echoes the structured log's debug lines to logcat; de-duplication of events is on unless
 * switched off.
 */
public class TraceConfig {

    /** Called when the trace server asks for the log files of the last {@code days} days. */
    public interface UploadLogCallback {
        void onUploadLog(int days);
    }

    private final Context context;
    private final ITraceHttp http;
    private String deviceId;
    private String appId;
    private boolean debug;
    private String versionName;
    private int mode;
    /**
     * Deduplication defaults to true, while debug stays false and mode 0 until set.
     */
    private boolean deduplicateEnabled = true;
    private UploadLogCallback uploadLogCallback;

    private TraceConfig(Context context, ITraceHttp http) {
        // The application context is kept, so an Activity passed in is not held for the config's
        // lifetime.
        this.context = context.getApplicationContext();
        this.http = http;
    }

    public Context getContext() {
        return context;
    }

    public ITraceHttp getHttp() {
        return http;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getAppId() {
        return appId;
    }

    public boolean isDebug() {
        return debug;
    }

    public String getVersionName() {
        return versionName;
    }

    public int getMode() {
        return mode;
    }

    public boolean isDeduplicateEnabled() {
        return deduplicateEnabled;
    }

    public UploadLogCallback getUploadLogCallback() {
        return uploadLogCallback;
    }

    public static class Builder {
        private final TraceConfig config;

        public Builder(Context context, ITraceHttp http) {
            config = new TraceConfig(context, http);
        }

        public Builder setDeviceId(String deviceId) {
            config.deviceId = deviceId;
            return this;
        }

        public Builder setAppId(String appId) {
            config.appId = appId;
            return this;
        }

        public Builder setDebug(boolean debug) {
            config.debug = debug;
            return this;
        }

        public Builder setVersionName(String versionName) {
            config.versionName = versionName;
            return this;
        }

        public Builder setMode(int mode) {
            config.mode = mode;
            return this;
        }

        public Builder setDeduplicateEnabled(boolean enabled) {
            config.deduplicateEnabled = enabled;
            return this;
        }

        public Builder setUploadLogCallback(UploadLogCallback callback) {
            config.uploadLogCallback = callback;
            return this;
        }

        /**
         * Returns the instance the Builder has been filling, not a copy. Later Builder calls still
         * change it, and repeated build calls return the same config.
         */
        public TraceConfig build() {
            return config;
        }
    }
}
