/*
 * Checked exception that always carries an error code and message chosen by the caller.
 */
package com.ximalaya.ting.kid.domain.exception;

public class BusinessException extends BaseException {
    public BusinessException(int errorCode, String msg) {
        super(errorCode, msg);
    }
}
