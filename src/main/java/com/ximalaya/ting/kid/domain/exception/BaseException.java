/*
 * Root checked exception that holds an integer code. The no-argument constructor sets the code to
 * -1, while the message-only and throwable constructors leave it at 0.
 */
package com.ximalaya.ting.kid.domain.exception;

public class BaseException extends Exception {

    private int code;

    public BaseException() {
        this(-1);
    }

    public BaseException(int code) {
        this(code, null);
    }

    public BaseException(int code, String message) {
        super(message);
        this.code = code;
    }

    public BaseException(String message) {
        super(message);
    }

    public BaseException(Throwable throwable) {
        super(throwable);
    }

    public int getCode() {
        return code;
    }
}
