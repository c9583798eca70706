/*
 * Unchecked exception carrying only a message, so callers need not declare it.
 */
package com.ximalaya.ting.android.xmlymmkv;

/** Thrown when MMKVUtil is used before MMKVUtil.initialize got a context. */
public class NoInitializeException extends RuntimeException {
    public NoInitializeException(String message) {
        super(message);
    }
}
