/*
 * Checked exception for server failures. The code is -1 when none is given; otherwise it is the
 * supplied code, with an optional message.
 */
package com.ximalaya.ting.kid.domain.exception.common;

import com.ximalaya.ting.kid.domain.exception.BaseException;

/**
 * 服务端错误
 *
 */
public class ServerError extends BaseException {

    public ServerError() {
    }

    public ServerError(int code) {
        super(code);
    }

    public ServerError(int code, String message) {
        super(code, message);
    }

}
