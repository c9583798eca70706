/*
 * Plain public fields, to be filled on top of BaseResponse's ret and msg. uid, token and
 * mobileMask describe the account; toSetPwd and bizKey steer the next step.
 */
package com.ximalaya.ting.android.host.manager.login.model;

import com.ximalaya.ting.android.loginservice.BaseResponse;

/**
 * A login's answer: the account (uid, token, masked mobile), whether it has no password yet, and,
 * when the passport asks for a phone to be bound (ret 20004), the biz key that the bind takes.
 */
public class LoginInfoModelNew extends BaseResponse {
    public long uid;
    public String token;
    public String mobileMask;
    public boolean toSetPwd;
    public String bizKey;

}
