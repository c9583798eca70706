/*
 * Checked exception for network failures. The empty form has code -1, while wrapping a cause
 * leaves the code at 0.
 */
package com.ximalaya.ting.kid.domain.exception.common;

import com.ximalaya.ting.kid.domain.exception.BaseException;

/**
 * 网络异常
 *
 */
public class NetworkAbnormally extends BaseException {

    public NetworkAbnormally() {
    }

    public NetworkAbnormally(Throwable throwable) {
        super(throwable);
    }

}
