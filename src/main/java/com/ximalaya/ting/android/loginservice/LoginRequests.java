/*
 * Runs the login service's HTTP calls on a background thread pool and turns each JSON reply into a
 * callback result. Each public request method gets its URL from LoginUrls, supplies a parser, and
 * ends in sendRequest. sendRequest reads the reply's ret and msg fields, parses successes and
 * passes failures to the shared ResultDispatcher. A few non-zero ret codes go instead to a weakly
 * held UiCallback on the main thread. Most login flows first fetch a nonce, some then run a risk
 * check for an fdsOtp, and then they sign the body and post it, with ReportingCallback logging
 * statistics around the caller's callback.
 */
package com.ximalaya.ting.android.loginservice;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.ximalaya.ting.android.host.manager.login.model.LoginInfoModelNew;
import com.ximalaya.ting.android.loginservice.base.LoginException;
import com.ximalaya.ting.android.loginservice.base.LoginRequestParams;
import com.ximalaya.ting.android.loginservice.base.ResultCallback;
import com.ximalaya.ting.android.loginservice.parser.ResponseParser;
import com.ximalaya.ting.android.loginservice.bindstrategy.AuthorizationInfo;
import com.ximalaya.ting.android.loginservice.model.BindStatusResult;
import com.ximalaya.ting.android.loginservice.model.OneKeyLoginModel;
import com.ximalaya.ting.android.loginservice.model.VerifySmsResponse;
import com.ximalaya.ting.android.tool.risk.RiskCallback;
import com.ximalaya.ting.android.tool.risk.RiskManager;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * All state is static, so every caller shares one UI callback, one listener, one logger and one
 * executor; the class is used only through its static methods.
 */
public class LoginRequests {
    /**
     * Held weakly so a registered screen can be collected; once get() returns null, sendRequest
     * treats the special ret codes as plain errors.
     */
    private static WeakReference<UiCallback> uiCallbackRef;
    /**
     * Built from the main Looper at class load, so posting to it runs UI callbacks on the main
     * thread whichever thread loads the class.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Every normal success and error from sendRequest goes through this dispatcher, which is built
     * on the main-thread handler.
     */
    private static ResultDispatcher resultDispatcher = new ResultDispatcher(mainHandler);
    /**
     * Error code reported for any failure during a request other than a LoginException, such as a
     * network, JSON or parser exception; it is public and mutable, so a change affects every later
     * request.
     */
    public static int defaultErrorCode = 603;
    /**
     * When non-null, this listener receives each login model after the wrapped delegate, from
     * ReportingCallback.onSuccess.
     */
    private static LoginListener loginListener;
    /**
     * Optional debug sink; while it is null, logDebug does nothing.
     */
    private static LogSink logger;

    /**
     * Sends the request as a POST on the executor; the callback gets the parser's result or an
     * error code and message.
     */
    public static <T> void postRequest(final LoginRequestParams params,
                                       final String url,
                                       final Map<String, String> map,
                                       final ResultCallback<T> callback,
                                       final ResponseParser<T> parser) {
        sendRequest(params, url, map, callback, parser, "post");
    }

    /**
     * GET counterpart of postRequest, with the same threading and result rules.
     */
    public static <T> void getRequest(final LoginRequestParams params,
                                      final String url,
                                      final Map<String, String> map,
                                      final ResultCallback<T> callback,
                                      final ResponseParser<T> parser) {
        sendRequest(params, url, map, callback, parser, "get");
    }

    /**
     * Replaces any earlier registration. Passing null, or a reference whose target has been
     * collected, turns the special ret codes into errors for all later requests.
     */
    public static void setUiCallbackRef(WeakReference<UiCallback> uiCallbackRef) {
        LoginRequests.uiCallbackRef = uiCallbackRef;
    }

    /**
     * Every line is logged under the one tag "LoginRequest".
     */
    private static void logDebug(String message) {
        if (logger != null) {
            logger.log("LoginRequest", message);
        }
    }

    /**
     * Puts the whole exchange on the executor, so this method returns at once and the results
     * arrive through the dispatcher or the UI callback. The method string must be exactly "get" or
     * "post". Any other value leaves the response null, the JSONObject constructor then fails, and
     * the exception path reports defaultErrorCode.
     */
    public static <T> void sendRequest(final LoginRequestParams params,
                                       final String url,
                                       final Map<String, String> map,
                                       final ResultCallback<T> callback,
                                       final ResponseParser<T> parser,
                                       final String method) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String response = null;
                try {
                    // The request is made synchronously on the pool thread, so a slow server holds
                    // one pool thread until it answers or fails.
                    if ("get".equals(method)) {
                        response = params.requestGet(url, map);
                    } else if ("post".equals(method)) {
                        response = params.requestPost(url, map);
                    }
                    // Every endpoint reply must be a JSON object with a top-level ret field. A
                    // reply that is not JSON is reported through the generic exception path.
                    final JSONObject object = new JSONObject(response);
                    // A missing ret becomes -1, which is outside the accepted set, so that reply
                    // is reported as an error with its msg or the default message.
                    final int ret = object.optInt("ret", -1);
                    final String msg = object.optString("msg", "网络请求失败");
                    logDebug("ret=" + ret + ";msg=" + msg);
                    // Only these six codes can reach the success path; every other ret, for
                    // example 1 or -1, goes straight to dispatchError with the server's message.
                    if (ret == 0
                            || ret == 20000
                            || ret == 20004
                            || ret == 33009
                            || ret == 20005
                            || ret == 20012) {
                        // Code 0 always proceeds. The five non-zero codes proceed only while a UI
                        // callback is alive, because only that callback can act on them.
                        if ((uiCallbackRef != null && uiCallbackRef.get() != null)
                                || ret == 0) {
                            // Runs before parsing so that a special code can take over the result.
                            // When it returns true, the caller's callback gets neither onSuccess
                            // nor onError from this request.
                            boolean isConsumed = handleSpecialResult(params, object, ret, response, url, map, callback, parser, method);
                            if (!isConsumed) {
                                // Parser exceptions are caught below and reported as
                                // defaultErrorCode with the exception's message.
                                T data = parser.parse(response);
                                resultDispatcher.dispatchSuccess(callback, data);
                            }
                        } else {
                            // A special code with no live UI callback reaches the caller as an
                            // error carrying that ret and the server's msg.
                            resultDispatcher.dispatchError(ret, msg, callback);
                        }
                    } else {
                        resultDispatcher.dispatchError(ret, msg, callback);
                    }
                } catch (LoginException e) {
                    // LoginException carries its own code, so request helpers can report a
                    // specific error code instead of defaultErrorCode.
                    resultDispatcher.dispatchError(e.getCode(), e.getMessage(), callback);
                } catch (Exception e) {
                    e.printStackTrace();
                    // The stack trace is printed before the generic error is sent, and the
                    // exception's message may be null.
                    resultDispatcher.dispatchError(defaultErrorCode, e.getMessage(), callback);
                }
            }
        });
    }

    /**
     * Returns true when it has fully handled the reply. For the five non-zero codes it posts the
     * matching UiCallback method to the main thread and, for a ReportingCallback, logs the result
     * as a failure statistic. Only ret 0 reaches the final else branch, so that branch only adds a
     * set-password prompt and returns false, and normal parsing and success dispatch still follow.
     */
    private static <T> boolean handleSpecialResult(final LoginRequestParams params,
                                                   JSONObject object,
                                                   final int ret,
                                                   final String response,
                                                   final String url,
                                                   final Map<String, String> map,
                                                   final ResultCallback<T> callback,
                                                   final ResponseParser<T> parser,
                                                   String method) {
        // Checked again because sendRequest also lets ret 0 in without a UI callback. In that case
        // nothing special happens and the reply is parsed normally.
        if (uiCallbackRef != null && uiCallbackRef.get() != null) {
            final UiCallback uiCallback = uiCallbackRef.get();
            final String msg = object.optString("msg");
            // This code sends only the message to the UI, not a parsed model.
            if (ret == 20000) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        uiCallback.onRet20000(msg);
                    }
                });
                // Only callbacks made by wrapWithReport are ReportingCallback, so plain callbacks
                // get no statistic for a consumed reply.
                if (callback instanceof ReportingCallback) {
                    ((ReportingCallback) callback).reportResult(ret, msg);
                }
                return true;
            } else if (ret == 20004) {
                // The model is parsed here on the pool thread, so a Gson failure is caught in
                // sendRequest and becomes a defaultErrorCode error and no UI call is posted.
                final LoginInfoModelNew loginInfo = new Gson().fromJson(response, LoginInfoModelNew.class);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        uiCallback.onRet20004(loginInfo);
                    }
                });
                if (callback instanceof ReportingCallback) {
                    ((ReportingCallback) callback).reportResult(ret, msg);
                }
                return true;
            } else if (ret == 33009) {
                // The UI receives every original request argument alongside the model, so it can
                // send the same request again through sendRequest.
                final LoginInfoModelNew loginInfo = new Gson().fromJson(response, LoginInfoModelNew.class);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        uiCallback.onRet33009(loginInfo, params, url, map, callback, parser, method);
                    }
                });
                if (callback instanceof ReportingCallback) {
                    ((ReportingCallback) callback).reportResult(ret, msg);
                }
                return true;
            } else if (ret == 20012) {
                final LoginInfoModelNew loginInfo = new Gson().fromJson(response, LoginInfoModelNew.class);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        uiCallback.onRet20012(loginInfo);
                    }
                });
                if (callback instanceof ReportingCallback) {
                    ((ReportingCallback) callback).reportResult(ret, msg);
                }
                return true;
            } else if (ret == 20005) {
                final LoginInfoModelNew loginInfo = new Gson().fromJson(response, LoginInfoModelNew.class);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        uiCallback.onRet20005(loginInfo);
                    }
                });
                if (callback instanceof ReportingCallback) {
                    ((ReportingCallback) callback).reportResult(ret, msg);
                }
                return true;
            } else {
                // Fires only for a ret 0 reply that carries toSetPwd true; the reply is still
                // parsed and delivered as a success afterwards.
                if (object != null && object.optBoolean("toSetPwd", false)) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            uiCallback.onToSetPassword();
                        }
                    });
                }
            }
        }
        // Also reached when no UI callback is registered, which is how ret 0 goes through normal
        // parsing.
        return false;
    }

    /**
     * Posts to a URL built from the source's name and parses the whole reply into
     * AuthorizationInfo.
     */
    public static void requestAuthInfo(final LoginRequestParams params,
                                       final int source,
                                       final Map<String, String> map,
                                       final ResultCallback<AuthorizationInfo> callback) {
        // Any int source is turned into a name by LoginSource, so the URL varies only through that
        // name.
        final String url = LoginUrls.getInstance().getRequestAuthInfoUrl(LoginSource.getSourceName(source));
        postRequest(params, url, map, callback, new ResponseParser<AuthorizationInfo>() {
            @Override
            public AuthorizationInfo parse(String json) throws Exception {
                return new Gson().fromJson(json, AuthorizationInfo.class);
            }
        });
    }

    /**
     * Every login flow that should log statistics and notify loginListener goes through this
     * wrapper. The bizType labels the statistics; for example, password login uses 1 and SMS-key
     * login uses 3.
     */
    private static ResultCallback<LoginInfoModelNew> wrapWithReport(final int bizType,
                                                                    final String url,
                                                                    final ResultCallback<LoginInfoModelNew> callback) {
        return new ReportingCallback(bizType, url, callback);
    }

    /**
     * Posts the caller's body to the login-info URL. The wrapped callback logs results under the
     * caller's bizType and the same URL.
     */
    public static void requestLoginInfo(final int bizType,
                                        final LoginRequestParams params,
                                        final Map<String, String> body,
                                        final ResultCallback<LoginInfoModelNew> callback) {
        postRequest(params,
                LoginUrls.getInstance().getLoginInfoUrl(),
                body,
                wrapWithReport(bizType, LoginUrls.getInstance().getLoginInfoUrl(), callback),
                new ResponseParser<LoginInfoModelNew>() {
                    @Override
                    public LoginInfoModelNew parse(String json) throws Exception {
                        return new Gson().fromJson(json, LoginInfoModelNew.class);
                    }
                });
    }

    /**
     * Same pattern as requestAuthInfo, but it uses GET and the third-party authorization URL.
     */
    public static void requestThirdPartyAuth(final LoginRequestParams params,
                                             final int source,
                                             final Map<String, String> map,
                                             final ResultCallback<AuthorizationInfo> callback) {
        final String url = LoginUrls.getInstance().getThirdPartyAuthUrl(LoginSource.getSourceName(source));
        getRequest(params, url, map, callback, new ResponseParser<AuthorizationInfo>() {
            @Override
            public AuthorizationInfo parse(String json) throws Exception {
                return new Gson().fromJson(json, AuthorizationInfo.class);
            }
        });
    }

    /**
     * Encrypts the credentials and fetches a nonce. It then runs the password-login risk check and
     * posts a signed body with the account, password, nonce and any fdsOtp. Every outcome,
     * including nonce failures, goes through the reporting wrapper.
     */
    public static void loginWithPassword(final FragmentActivity activity,
                                         final LoginRequestParams params,
                                         final Map<String, String> map,
                                         final ResultCallback<LoginInfoModelNew> callback) {
        // The caller's map is changed in place, so after this call it holds the encrypted account
        // and password rather than the values the caller passed.
        if (map != null) {
            if (map.containsKey("account")) {
                map.put("account", PasswordEncryptor.encrypt(map.get("account")));
            }
            if (map.containsKey("password")) {
                map.put("password", PasswordEncryptor.encrypt(map.get("password")));
            }
        }
        // Made before the nonce request so that nonce errors and the retry-later result are
        // reported too.
        final ResultCallback<LoginInfoModelNew> wrapped =
                wrapWithReport(1, LoginUrls.getInstance().getPasswordLoginUrl(), callback);
        fetchNonce(params, new ResultCallback<String>() {
            @Override
            public void onSuccess(final String nonce) {
                // An empty nonce also covers a nonce reply whose ret was not 0, since that parser
                // returns null. The caller then gets a success model with ret -1 rather than an
                // error.
                if (TextUtils.isEmpty(nonce)) {
                    notifyRetryLater(wrapped);
                    return;
                }
                // The risk check is scoped to the password-login business id.
                long bizCode = RiskType.getInstance().getPasswordLoginBizId();
                RiskManager.getInstance().verify(activity, bizCode, new RiskCallback() {
                    @Override
                    public void onSuccess(String fdsOtp) {
                        submit(fdsOtp);
                    }

                    @Override
                    public void onFailure(final int errorCode, final String message) {
                        // Risk error code 2 ends the flow with that error on the main thread; any
                        // other risk failure still submits the login, just without an fdsOtp.
                        if (2 == errorCode) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (wrapped != null) {
                                        wrapped.onError(errorCode, message);
                                    }
                                }
                            });
                        } else {
                            submit(null);
                        }
                    }

                    // The body is built fresh from only the account and password entries, so any
                    // other keys in the caller's map are not sent.
                    private void submit(final String fdsOtp) {
                        final Map<String, String> body = new HashMap<>();
                        if (map != null) {
                            body.put("account", map.get("account"));
                            body.put("password", map.get("password"));
                        }
                        // Nonce is added before signing so the signature covers it.
                        body.put("nonce", nonce);
                        // Added only when the risk check returned a non-empty fdsOtp, so a failed
                        // check that still submits sends no fdsOtp key.
                        if (!TextUtils.isEmpty(fdsOtp)) {
                            body.put("fdsOtp", fdsOtp);
                        }
                        // Signing must come last: any field added after this line would not be
                        // covered by the signature.
                        body.put("signature", signParams(params, body));
                        postRequest(params, LoginUrls.getInstance().getPasswordLoginUrl(), body, wrapped, new ResponseParser<LoginInfoModelNew>() {
                            @Override
                            public LoginInfoModelNew parse(String json) throws Exception {
                                return new Gson().fromJson(json, LoginInfoModelNew.class);
                            }
                        });
                    }
                });
            }

            // Nonce request failures, including defaultErrorCode ones, skip the risk check and go
            // straight to the wrapped callback.
            @Override
            public void onError(int errorCode, String message) {
                if (wrapped != null) {
                    wrapped.onError(errorCode, message);
                }
            }
        });
    }

    /**
     * Reports "try again later" as a successful result with ret -1, so callers must check the
     * model's ret even in onSuccess. No network call is made.
     */
    private static void notifyRetryLater(ResultCallback<LoginInfoModelNew> callback) {
        if (callback != null) {
            LoginInfoModelNew model = new LoginInfoModelNew();
            model.setRet(-1);
            model.setMsg("请稍候再试");
            callback.onSuccess(model);
        }
    }

    /**
     * Same retry-later result as notifyRetryLater, built as a BaseResponse for SMS sending.
     */
    private static void notifyRetryLaterResponse(ResultCallback<BaseResponse> callback) {
        if (callback != null) {
            BaseResponse model = new BaseResponse();
            model.setRet(-1);
            model.setMsg("请稍候再试");
            callback.onSuccess(model);
        }
    }

    /**
     * Normalizes the mobile entry, fetches a nonce, then posts a signed body of mobile, smsKey and
     * nonce. Nonce errors and the empty-nonce result reach the raw callback, so only the final
     * post is logged by the reporting wrapper.
     */
    public static void loginWithSmsKey(final LoginRequestParams params,
                                       final Map<String, String> map,
                                       final ResultCallback<LoginInfoModelNew> callback) {
        // Runs before the nonce request, so the mobile value is already encrypted when it is
        // copied into the body.
        normalizeMobile(map);
        fetchNonce(params, new ResultCallback<String>() {
            @Override
            public void onSuccess(String nonce) {
                if (TextUtils.isEmpty(nonce)) {
                    notifyRetryLater(callback);
                    return;
                }
                // Only mobile and smsKey are copied from the caller's map. A null map would throw
                // here inside the callback, because unlike normalizeMobile this code does not
                // check for null.
                final Map<String, String> body = new HashMap<>();
                body.put("mobile", map.get("mobile"));
                body.put("smsKey", map.get("smsKey"));
                body.put("nonce", nonce);
                body.put("signature", signParams(params, body));
                postRequest(params, LoginUrls.getInstance().getSmsLoginUrl(),
                        body,
                        wrapWithReport(3, LoginUrls.getInstance().getSmsLoginUrl(), callback),
                        new ResponseParser<LoginInfoModelNew>() {
                            @Override
                            public LoginInfoModelNew parse(String json) throws Exception {
                                return new Gson().fromJson(json, LoginInfoModelNew.class);
                            }
                        });
            }

            @Override
            public void onError(int errorCode, String message) {
                if (callback != null) {
                    callback.onError(errorCode, message);
                }
            }
        });
    }

    /**
     * Nonce request shared by every signed flow except one-key login. The parser returns null
     * unless the reply's ret is 0, and callers treat that null as the empty-nonce case.
     */
    public static void fetchNonce(final LoginRequestParams params,
                                  final ResultCallback<String> callback) {
        final String url = LoginUrls.getInstance().getNonceUrl();
        getRequest(params, url, null, callback, new ResponseParser<String>() {
            @Override
            public String parse(String json) throws Exception {
                final JSONObject object = new JSONObject(json);
                final int ret = object.optInt("ret");
                // sendRequest already rejects non-zero codes outside its accepted set, so this
                // check matters only for the accepted codes 20000 to 33009. Those return null
                // here.
                if (ret == 0) {
                    return object.optString("nonce");
                }
                return null;
            }
        });
    }

    /**
     * Signs the whole body map with the request context. The flag passed is true whenever
     * LoginSource.environment is anything other than 1.
     */
    private static String signParams(LoginRequestParams params, Map<String, String> body) {
        return LoginEncryptUtil.getInstance().createSignature(params.getContext(),
                LoginSource.environment != 1, body);
    }

    /**
     * GET to the bind-status URL with the caller's query map; the whole reply is parsed into
     * BindStatusResult.
     */
    public static void fetchBindStatus(final LoginRequestParams params,
                                       final Map<String, String> map,
                                       final ResultCallback<BindStatusResult> callback) {
        final String url = LoginUrls.getInstance().getBindStatusUrl();
        getRequest(params, url, map, callback, new ResponseParser<BindStatusResult>() {
            @Override
            public BindStatusResult parse(String json) throws Exception {
                return new Gson().fromJson(json, BindStatusResult.class);
            }
        });
    }

    /**
     * Leaves exactly one mobile entry ready for sending. An encryptedMobile value is moved under
     * the mobile key as is. A plain mobile value of 30 characters or fewer is encrypted, and a
     * longer one is left unchanged. For example, an 11-digit number has length 11, which is at
     * most 30, so it is encrypted.
     */
    private static void normalizeMobile(final Map<String, String> map) {
        if (map != null) {
            // remove returns the old value, so the key is renamed in one step and encryptedMobile
            // no longer appears in the map.
            if (map.containsKey("encryptedMobile")) {
                map.put("mobile", map.remove("encryptedMobile"));
            } else if (map.containsKey("mobile")) {
                final String raw = map.get("mobile");
                if (raw != null && raw.length() > 30) {
                    /**
                     * 输入是加密手机号
                     */
                } else {
                    map.put("mobile", PasswordEncryptor.encrypt(
                            map.get("mobile")));
                }
            }
        }
    }

    /**
     * Sends an SMS code. It normalizes the mobile, fetches a nonce, then runs a risk check chosen
     * by bizType. The body it posts holds the mobile, sendType, nonce, any fdsOtp and the biz
     * type, and is signed last. The caller's callback receives results directly, with no
     * statistics wrapper.
     */
    public static void sendSmsCode(final FragmentActivity activity,
                                   final int bizType,
                                   final LoginRequestParams params,
                                   final Map<String, String> map,
                                   final ResultCallback<BaseResponse> callback) {
        normalizeMobile(map);
        fetchNonce(params, new ResultCallback<String>() {
            @Override
            public void onSuccess(final String nonce) {
                if (TextUtils.isEmpty(nonce)) {
                    notifyRetryLaterResponse(callback);
                    return;
                }
                // Types 2 and 3 share one risk id. Any bizType outside 1 to 5 leaves 0 here, and 0
                // is still passed to the risk check.
                long riskType = 0;
                if (bizType == 1) {
                    riskType = RiskType.getInstance().getSmsType1BizId();
                } else if (bizType == 2 ||
                        bizType == 3) {
                    riskType = RiskType.getInstance().getSmsType2And3BizId();
                } else if (bizType == 4) {
                    riskType = RiskType.getInstance().getSmsType4BizId();
                } else if (bizType == 5) {
                    riskType = RiskType.getInstance().getSmsType5BizId();
                }
                RiskManager.getInstance().verify(activity, riskType, new RiskCallback() {
                    @Override
                    public void onSuccess(String fdsOtp) {
                        submit(fdsOtp);
                    }

                    @Override
                    public void onFailure(final int errorCode, final String message) {
                        // Same rule as password login: risk code 2 reports the error on the main
                        // thread, and any other failure sends the SMS request without an fdsOtp.
                        if (2 == errorCode) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.onError(errorCode, message);
                                    }
                                }
                            });
                        } else {
                            submit(null);
                        }
                    }

                    private void submit(final String fdsOtp) {
                        final Map<String, String> body = new HashMap<>();
                        if (map != null) {
                            if (map.containsKey("mobile")) {
                                body.put("mobile", map.get("mobile"));
                            }
                            // sendType is always put, so it is sent as null when the caller did
                            // not supply it.
                            body.put("sendType", map.get("sendType"));
                        }
                        body.put("nonce", nonce);
                        if (!TextUtils.isEmpty(fdsOtp)) {
                            body.put("fdsOtp", fdsOtp);
                        }
                        // The biz field is the decimal text of bizType, for example "4", and it is
                        // included in the signature.
                        body.put("biz", bizType + "");
                        body.put("signature", signParams(params, body));
                        postRequest(params, LoginUrls.getInstance().getSendSmsUrl(),
                                body, callback,
                                new ResponseParser<BaseResponse>() {
                                    @Override
                                    public BaseResponse parse(String json) throws Exception {
                                        return new Gson().fromJson(json, BaseResponse.class);
                                    }
                                });
                    }
                });
            }

            @Override
            public void onError(int errorCode, String message) {
                if (callback != null) {
                    callback.onError(errorCode, message);
                }
            }
        });
    }

    /**
     * Verifies an SMS code. It normalizes the mobile, fetches a nonce, then posts a signed body of
     * mobile (when present), code and nonce. An empty nonce produces a VerifySmsResponse with ret
     * -1 delivered as a success.
     */
    public static void verifySmsCode(final LoginRequestParams params,
                                     final Map<String, String> map,
                                     final ResultCallback<VerifySmsResponse> callback) {
        normalizeMobile(map);
        fetchNonce(params, new ResultCallback<String>() {
            @Override
            public void onSuccess(String nonce) {
                if (TextUtils.isEmpty(nonce)) {
                    final VerifySmsResponse rsp = new VerifySmsResponse();
                    rsp.setRet(-1);
                    rsp.setMsg("请稍候再试");
                    callback.onSuccess(rsp);
                    return;
                }
                final Map<String, String> body = new HashMap<>();
                // mobile is optional here; code is always sent, even when it is null.
                if (map.containsKey("mobile")) {
                    body.put("mobile", map.get("mobile"));
                }
                body.put("code", map.get("code"));
                body.put("nonce", nonce);
                body.put("signature", signParams(params, body));
                postRequest(params, LoginUrls.getInstance().getVerifySmsUrl(),
                        body, callback, new ResponseParser<VerifySmsResponse>() {
                            @Override
                            public VerifySmsResponse parse(String json) throws Exception {
                                return new Gson().fromJson(json, VerifySmsResponse.class);
                            }
                        });
            }

            @Override
            public void onError(int errorCode, String message) {
                if (callback != null) {
                    callback.onError(errorCode, message);
                }
            }
        });
    }

    /**
     * Unlike the other flows, this one signs and posts the caller's own map, so every key the
     * caller supplied is both sent and signed. The map is changed in place to gain nonce and
     * signature entries.
     */
    public static void quickLogin(final LoginRequestParams params,
                                  final Map<String, String> map,
                                  final ResultCallback<LoginInfoModelNew> callback) {
        normalizeMobile(map);
        fetchNonce(params, new ResultCallback<String>() {
            @Override
            public void onSuccess(String nonce) {
                if (TextUtils.isEmpty(nonce)) {
                    notifyRetryLater(callback);
                    return;
                }
                // With a null map nothing is signed, and the post goes out with a null body.
                if (map != null) {
                    map.put("nonce", nonce);
                    map.put("signature", signParams(params, map));
                }
                // Results are logged under bizType 14 against the quick-login URL.
                postRequest(params, LoginUrls.getInstance().getQuickLoginUrl(),
                        map,
                        wrapWithReport(14, LoginUrls.getInstance().getQuickLoginUrl(), callback),
                        new ResponseParser<LoginInfoModelNew>() {
                            @Override
                            public LoginInfoModelNew parse(String json) throws Exception {
                                return new Gson().fromJson(json, LoginInfoModelNew.class);
                            }
                        });
            }

            @Override
            public void onError(int errorCode, String message) {
                if (callback != null) {
                    callback.onError(errorCode, message);
                }
            }
        });
    }

    /**
     * Posts a signed body of bizKey, smsKey and nonce, with results logged under bizType 4. The
     * mobile is not normalized here.
     */
    public static void loginByBizKey(final LoginRequestParams params,
                                     final Map<String, String> map,
                                     final ResultCallback<LoginInfoModelNew> callback) {
        fetchNonce(params, new ResultCallback<String>() {
            @Override
            public void onSuccess(String nonce) {
                if (TextUtils.isEmpty(nonce)) {
                    notifyRetryLater(callback);
                    return;
                }
                final Map<String, String> body = new HashMap<>();
                body.put("bizKey", map.get("bizKey"));
                body.put("smsKey", map.get("smsKey"));
                body.put("nonce", nonce);
                body.put("signature", signParams(params, body));
                postRequest(params, LoginUrls.getInstance().getBizKeyLoginUrl(), body,
                        wrapWithReport(4, LoginUrls.getInstance().getBizKeyLoginUrl(), callback),
                        new ResponseParser<LoginInfoModelNew>() {
                            @Override
                            public LoginInfoModelNew parse(String json) throws Exception {
                                return new Gson().fromJson(json, LoginInfoModelNew.class);
                            }
                        });
            }

            @Override
            public void onError(int errorCode, String message) {
                if (callback != null) {
                    callback.onError(errorCode, message);
                }
            }
        });
    }

    /**
     * Answers true only when the reply has ret 0 and a true login field; any other ret that
     * sendRequest accepts yields false instead of an error.
     */
    public static void checkLoginStatus(final LoginRequestParams params,
                                        final Map<String, String> map,
                                        final ResultCallback<Boolean> callback) {
        // The current time in milliseconds is appended as an extra path segment, so the path
        // differs on every call.
        final String url = LoginUrls.getInstance().getLoginStatusUrl() +
                "/" + System.currentTimeMillis();
        getRequest(params, url, map, callback, new ResponseParser<Boolean>() {
            @Override
            public Boolean parse(String json) throws Exception {
                JSONObject object = new JSONObject(json);
                int ret = object.optInt("ret");
                if (ret == 0) {
                    return object.optBoolean("login");
                }
                return false;
            }
        });
    }

    /**
     * Same parsing rule as fetchNonce, but it uses the separate one-key nonce URL, which only
     * oneKeyLogin uses.
     */
    public static void fetchOneKeyNonce(final LoginRequestParams params,
                                     final ResultCallback<String> callback) {
        final String url = LoginUrls.getInstance().getOneKeyNonceUrl();
        getRequest(params, url, null, callback, new ResponseParser<String>() {
            @Override
            public String parse(String json) throws Exception {
                final JSONObject object = new JSONObject(json);
                final int ret = object.optInt("ret");
                if (ret == 0) {
                    return object.optString("nonce");
                }
                return null;
            }
        });
    }

    /**
     * Exchanges the caller's token for a one-key result. It fetches the one-key nonce, signs a
     * body of token and nonce, and posts it. Every non-zero or missing result reaches the caller
     * as a ret -1 retry-later success.
     */
    public static void oneKeyLogin(final LoginRequestParams params,
                                   final Map<String, String> map,
                                   final ResultCallback<OneKeyLoginModel> callback) {
        fetchOneKeyNonce(params, new ResultCallback<String>() {
            @Override
            public void onSuccess(String nonce) {
                if (TextUtils.isEmpty(nonce)) {
                    final OneKeyLoginModel model = new OneKeyLoginModel();
                    model.setRet(-1);
                    model.setMsg("请稍候再试");
                    callback.onSuccess(model);
                    return;
                }
                final Map<String, String> body = new HashMap<>();
                body.put("token", map.get("token"));
                body.put("nonce", nonce);
                body.put("signature", signParams(params, body));
                // Replaces any parsed model whose ret is not 0, or a null model, with a fresh ret
                // -1 model. The server's own ret and msg therefore never reach the caller's
                // onSuccess.
                final ResultCallback<OneKeyLoginModel> wrapped = new ResultCallback<OneKeyLoginModel>() {
                    @Override
                    public void onSuccess(OneKeyLoginModel model) {
                        if (model != null && model.getRet() == 0) {
                            if (callback != null) {
                                callback.onSuccess(model);
                            }
                        } else {
                            final OneKeyLoginModel defaultModel = new OneKeyLoginModel();
                            defaultModel.setRet(-1);
                            defaultModel.setMsg("请稍候再试");
                            callback.onSuccess(defaultModel);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        if (callback != null) {
                            callback.onError(errorCode, message);
                        }
                    }
                };
                postRequest(params, LoginUrls.getInstance().getOneKeyLoginUrl(),
                        body, wrapped,
                        new ResponseParser<OneKeyLoginModel>() {
                            @Override
                            public OneKeyLoginModel parse(String json) throws Exception {
                                return new Gson().fromJson(json, OneKeyLoginModel.class);
                            }
                        });
            }

            @Override
            public void onError(int errorCode, String message) {
                if (callback != null) {
                    callback.onError(errorCode, message);
                }
            }
        });
    }

    /**
     * Posts a signed body of mobile, key and nonce, with results logged under bizType 9.
     * oneKeyLoginAndLogin uses it with values from a one-key result.
     */
    public static void loginByMobileKey(LoginRequestParams params,
                                        Map<String, String> map,
                                        ResultCallback<LoginInfoModelNew> callback) {
        fetchNonce(params, new ResultCallback<String>() {
            @Override
            public void onSuccess(String nonce) {
                if (TextUtils.isEmpty(nonce)) {
                    notifyRetryLater(callback);
                    return;
                }
                final Map<String, String> body = new HashMap<>();
                body.put("mobile", map.get("mobile"));
                body.put("key", map.get("key"));
                body.put("nonce", nonce);
                body.put("signature", signParams(params, body));
                postRequest(params, LoginUrls.getInstance().getMobileKeyLoginUrl(), body,
                        wrapWithReport(9, LoginUrls.getInstance().getMobileKeyLoginUrl(), callback),
                        new ResponseParser<LoginInfoModelNew>() {
                            @Override
                            public LoginInfoModelNew parse(String json) throws Exception {
                                return new Gson().fromJson(json, LoginInfoModelNew.class);
                            }
                        });
            }

            @Override
            public void onError(int errorCode, String message) {
                if (callback != null) {
                    callback.onError(errorCode, message);
                }
            }
        });
    }

    /**
     * Chains oneKeyLogin into loginByMobileKey, so the caller gets a LoginInfoModelNew rather than
     * the one-key model.
     */
    public static void oneKeyLoginAndLogin(final LoginRequestParams params,
                                           final Map<String, String> map,
                                           final ResultCallback<LoginInfoModelNew> callback) {
        oneKeyLogin(params, map, new ResultCallback<OneKeyLoginModel>() {
            @Override
            public void onSuccess(OneKeyLoginModel oneKeyLoginModel) {
                if (oneKeyLoginModel != null && oneKeyLoginModel.getRet() == 0) {
                    // Only a one-key answer with ret 0 leads to a mobile-key login using that
                    // model's mobile and key; a failed one reaches the caller as an error.
                    loginByMobileKey(params, new HashMap<String, String>() {
                        {
                            put("mobile", oneKeyLoginModel.getMobile());
                            put("key", oneKeyLoginModel.getKey());
                        }
                    }, callback);
                } else if (oneKeyLoginModel != null && callback != null) {
                    // Because oneKeyLogin already turns failures into a ret -1 retry-later model,
                    // this error normally carries code -1 and that message.
                    callback.onError(oneKeyLoginModel.getRet(), oneKeyLoginModel.getMsg());
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                if (callback != null) {
                    callback.onError(errorCode, message);
                }
            }
        });
    }

    /**
     * Wraps a login callback to add side effects. Success notifies loginListener and logs a
     * success statistic, and an error logs a failure statistic, each tagged with bizType and url.
     * reportResult logs a failure for special codes that handleSpecialResult consumes.
     */
    private static class ReportingCallback implements ResultCallback<LoginInfoModelNew> {

        private int bizType;
        private String url;
        private ResultCallback<LoginInfoModelNew> delegate;

        public ReportingCallback(int bizType,
                                 String url,
                                 ResultCallback<LoginInfoModelNew> callback) {
            this.bizType = bizType;
            this.url = url;
            this.delegate = callback;
        }

        /**
         * The success statistic is logged whatever the model's ret is. For example, a retry-later
         * model with ret -1 passed to this wrapper still counts as a success.
         */
        @Override
        public void onSuccess(LoginInfoModelNew model) {
            if (delegate != null) {
                delegate.onSuccess(model);
            }
            if (loginListener != null) {
                loginListener.onLoginResult(model);
            }
            LoginStatLogger.logSuccess(bizType, url);
        }

        /**
         * The delegate is called before the failure is logged, and loginListener is not notified
         * on errors.
         */
        @Override
        public void onError(int errorCode, String message) {
            if (delegate != null) {
                delegate.onError(errorCode, message);
            }
            LoginStatLogger.logFailure(bizType, url, errorCode, message);
        }

        /**
         * Called only from handleSpecialResult, when the delegate gets no callback at all, so this
         * statistic is the only record of that outcome.
         */
        public void reportResult(final int errorCode, String msg) {
            LoginStatLogger.logFailure(bizType, url, errorCode, msg);
        }
    }

    private static final int cpuCount = Runtime.getRuntime().availableProcessors();
    /**
     * Keeps between 2 and 4 core threads. With 8 processors, min(7, 4) gives 4. With 2 processors,
     * min(1, 4) gives 1, which max raises to 2.
     */
    private static final int corePoolSize = Math.max(2, Math.min(cpuCount - 1, 4));
    /**
     * For example, 8 processors give 8 * 2 + 1 = 17.
     */
    private static final int maxPoolSize = cpuCount * 2 + 1;
    private static final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>();

    /**
     * Numbers the threads "LoginRequest #1", "#2" and so on; the counter is atomic because the
     * pool can create threads from several callers at once.
     */
    private static final ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger threadCounter = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            return new Thread(r, "LoginRequest #" + threadCounter.getAndIncrement());
        }
    };
    /**
     * Public, so other code can submit work to the same pool as the login requests.
     */
    public static final ThreadPoolExecutor executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize,
            30, TimeUnit.SECONDS, workQueue, threadFactory);

    static {
        // With the 30-second keep-alive, even core threads end after 30 idle seconds, so an idle
        // pool can shrink to no threads and rebuilds them on the next request.
        executor.allowCoreThreadTimeOut(true);
    }
}
