/*
 * It has one method, so a lambda can receive each LoginInfoModelNew result.
 */
package com.ximalaya.ting.android.loginservice;

import com.ximalaya.ting.android.host.manager.login.model.LoginInfoModelNew;

/**
 * Told of every login result that the service records.
 */
public interface LoginListener {
    void onLoginResult(LoginInfoModelNew model);
}
