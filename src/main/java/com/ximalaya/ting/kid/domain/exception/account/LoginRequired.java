/*
 * Business exception whose code is always 50 and whose message is null.
 */
package com.ximalaya.ting.kid.domain.exception.account;

import com.ximalaya.ting.kid.domain.exception.BusinessException;

/**
 * 需要登录
 *
 */
public class LoginRequired extends BusinessException {

    public static final int ERR_CODE = 50;

    public LoginRequired() {
        super(ERR_CODE, null);
    }
}
