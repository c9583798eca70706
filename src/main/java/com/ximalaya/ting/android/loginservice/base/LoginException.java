/*
 * Checked exception that keeps an int code beside the message; getCode returns that code unchanged
 * for the error path.
 */
package com.ximalaya.ting.android.loginservice.base;

/**
 * A failed login request, with the code that reaches the caller's ResultCallback.onError.
 */
public class LoginException extends Exception {
    private final int code;

    public LoginException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
