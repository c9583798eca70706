/*
 * Plain holder for XmLogger's flags and collaborators. It is filled either through the nested
 * Builder, which writes the fields directly, or through the few public setters. appVersion,
 * expendInquiry, encryptEnable and logDebugListener can only be set through the Builder.
 */
package com.ximalaya.ting.android.xmlog.manager;

import com.ximalaya.ting.android.xmlog.action.IExpendInquiry;
import com.ximalaya.ting.android.xmlog.action.IUploadHandler;

/**
 * XmLogger's settings. Writing to the file is on by default; sync (direct) upload is off until
 * set and needs an upload handler that can upload.
 */
public class XmLogConfig {

    /** Gets the logs that are echoed for debugging. */
    public interface LogDebugListener {
        void onLogDebug(String message);
    }

    private boolean syncEnable;
    /**
     * writFileEnable starts true, so a config built with no calls writes files. The other flags
     * start false and the references null.
     */
    private boolean writFileEnable = true;
    private boolean encryptEnable;
    private boolean singleLogDebug;
    private String appVersion;
    private IExpendInquiry expendInquiry;
    private IUploadHandler uploadHandler;
    private LogDebugListener logDebugListener;

    public boolean isSyncEnable() {
        return syncEnable;
    }

    public void setSyncEnable(boolean syncEnable) {
        this.syncEnable = syncEnable;
    }

    public boolean isWritFileEnable() {
        return writFileEnable;
    }

    public void setWritFileEnable(boolean writFileEnable) {
        this.writFileEnable = writFileEnable;
    }

    public boolean isEncryptEnable() {
        return encryptEnable;
    }

    /** The plain-Java Xlog writes plain text, so no file key is kept. */
    public String getPubKey() {
        return null;
    }

    public boolean isSingleLogDebug() {
        return singleLogDebug;
    }

    public void setSingleLogDebug(boolean singleLogDebug) {
        this.singleLogDebug = singleLogDebug;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public IExpendInquiry getExpendInquiry() {
        return expendInquiry;
    }

    public IUploadHandler getUploadHandler() {
        return uploadHandler;
    }

    /**
     * Replaces the handler on a config that is already built; canUploadSync asks the new one from
     * its next call.
     */
    public void setUploadHandler(IUploadHandler uploadHandler) {
        this.uploadHandler = uploadHandler;
    }

    public LogDebugListener getLogDebugListener() {
        return logDebugListener;
    }

    /**
     * False when no handler is set. Otherwise it is whatever the handler answers at that moment,
     * so the result can change between calls.
     */
    public boolean canUploadSync() {
        return uploadHandler != null && uploadHandler.canUploadSync();
    }

    public static class Builder {
        /**
         * The Builder changes one instance and build returns it without copying. Setters called
         * after build still change the returned config, and a second build returns the same
         * object.
         */
        private final XmLogConfig config = new XmLogConfig();

        public Builder setSyncEnable(boolean enable) {
            config.syncEnable = enable;
            return this;
        }

        public Builder setWritFileEnable(boolean enable) {
            config.writFileEnable = enable;
            return this;
        }

        public Builder setEncryptEnable(boolean enable) {
            config.encryptEnable = enable;
            return this;
        }

        public Builder setAppVersion(String appVersion) {
            config.appVersion = appVersion;
            return this;
        }

        public Builder setExpendInquiry(IExpendInquiry expendInquiry) {
            config.expendInquiry = expendInquiry;
            return this;
        }

        public Builder setUploadHandler(IUploadHandler uploadHandler) {
            config.uploadHandler = uploadHandler;
            return this;
        }

        public Builder setLogDebugListener(LogDebugListener listener) {
            config.logDebugListener = listener;
            return this;
        }

        public XmLogConfig build() {
            return config;
        }
    }
}
