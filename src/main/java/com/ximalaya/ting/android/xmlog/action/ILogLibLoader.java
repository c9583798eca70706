package com.ximalaya.ting.android.xmlog.action;

/**
 * Loads the log writer's native library in place of System.loadLibrary. XmLogger passes it on to
 * Xlog.open; the plain-Java Xlog has no native library, so it needs none.
 */
public interface ILogLibLoader {
}
