/*
 * Declares what the login UI must handle when a passport response carries one of these ret codes,
 * with one method per code named after it. Methods taking a LoginInfoModelNew receive the parsed
 * response. onRet33009 also receives every argument of the original request, including its HTTP
 * method.
 */
package com.ximalaya.ting.android.loginservice;

import com.ximalaya.ting.android.host.manager.login.model.LoginInfoModelNew;
import com.ximalaya.ting.android.loginservice.base.LoginRequestParams;
import com.ximalaya.ting.android.loginservice.base.ResultCallback;
import com.ximalaya.ting.android.loginservice.parser.ResponseParser;

import java.util.Map;

/**
 * The login UI, told on the main thread of the passport's codes that need it (LoginRequests
 * holds it weakly, see setUiCallbackRef). For these codes the request's own callback hears
 * nothing.
 */
public interface UiCallback {
    /**
     * Receives only the message text that came with this code.
     */
    void onRet20000(String msg);

    /** The account needs a bound phone; the model carries the biz key for the bind. */
    void onRet20004(LoginInfoModelNew loginInfo);

    /** The account is under risk control; the model carries the biz key for the check. */
    void onRet20005(LoginInfoModelNew loginInfo);

    void onRet20012(LoginInfoModelNew loginInfo);

    /** The request can be sent again, as given, once the UI has dealt with the code. */
    <T> void onRet33009(LoginInfoModelNew loginInfo, LoginRequestParams params, String url,
                        Map<String, String> map, ResultCallback<T> callback,
                        ResponseParser<T> parser, String method);

    /** A login succeeded for an account with no password yet. */
    void onToSetPassword();
}
