/*
 * A singleton holding the request parameters that init sets; getLoginConfig returns null until
 * init has run.
 */
package com.ximalaya.ting.android.loginservice;

import android.content.Context;

import com.ximalaya.ting.android.loginservice.base.LoginRequestParams;

/**
 * The login service as the app sets it up: its context and the transport (LoginRequestParams)
 * that every LoginRequests call is given.
 */
public class LoginService {
    private static final LoginService INSTANCE = new LoginService();

    private LoginRequestParams loginConfig;

    public static LoginService getInstance() {
        return INSTANCE;
    }

    /** The requests reach the app's context through params.getContext(). */
    public void init(Context context, LoginRequestParams params) {
        // A second init replaces the parameters for every later request.
        this.loginConfig = params;
    }

    public LoginRequestParams getLoginConfig() {
        return loginConfig;
    }
}
