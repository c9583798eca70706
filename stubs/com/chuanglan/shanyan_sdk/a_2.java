/*
 * Stand-in for the carrier one-key sign-in SDK's manager (Chuanglan shanyan's OneKeyLoginManager,
 * which the code calls by its obfuscated name a_2: a() = getInstance(), a(GetPhoneInfoListener) =
 * getPhoneInfo, a(ActionListener) = setActionListener). The SDK is not served, and the carrier
 * cannot be reached, so this stand-in plays the carrier on the phone and the stand-in server:
 * - pre-fetch knows the SIM's number from the phone (TelephonyManager.getLine1Number, which needs
 *   READ_PHONE_STATE) and answers 1022 with the masked number, or 1023 when there is none;
 * - the auth page (view.ShanYanOneKeyActivity, shown by openLoginAuth) gets the one-time token for
 *   that number from the carrier's side of the stand-in server, GET /carrier/token?mobile=..., and
 *   answers 1000 with {"token": ...}; the user's back press answers 1011.
 * Results come on the main thread, as the SDK gives them.
 */
package com.chuanglan.shanyan_sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;

import com.chuanglan.shanyan_sdk.f.b;
import com.chuanglan.shanyan_sdk.view.ShanYanOneKeyActivity;
import com.ximalaya.huibenguan.android.web.env.WebServiceEnvProvider;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public final class a_2 {
    public static final int CODE_SUCCESS = 1000;
    public static final int CODE_USER_CANCEL = 1011;
    public static final int CODE_PRE_FETCH_SUCCESS = 1022;
    public static final int CODE_PRE_FETCH_FAILED = 1023;

    public interface InitListener {
        void getInitStatus(int code, String result);
    }

    public interface GetPhoneInfoListener {
        void getPhoneInfoStatus(int code, String result);
    }

    /** The user's taps on the auth page: type 2 the privacy box, type 3 the login button; code 1 = box ticked. */
    public interface ActionListener {
        void ActionListner(int type, int code, String message);
    }

    public interface OpenLoginAuthListener {
        void getOpenLoginAuthStatus(int code, String result);
    }

    public interface OneKeyLoginListener {
        void getOneKeyLoginStatus(int code, String result);
    }

    /** A tap on a custom view that the app adds to the auth page. */
    public interface ShanYanCustomInterface {
        void onClick(Context context, View view);
    }

    private static final a_2 INSTANCE = new a_2();

    private final Handler main = new Handler(Looper.getMainLooper());
    private Context context;
    private String mobile;
    private ActionListener actionListener;
    private b uiConfig;
    private OpenLoginAuthListener openListener;
    private OneKeyLoginListener loginListener;
    private ShanYanOneKeyActivity page;

    public static a_2 a() {
        return INSTANCE;
    }

    /** init: the SDK is ready (1022) for any app id; there is no carrier account to check. */
    public void init(Context context, String appId, InitListener listener) {
        this.context = context.getApplicationContext();
        boolean ok = !TextUtils.isEmpty(appId);
        main.post(() -> listener.getInitStatus(ok ? CODE_PRE_FETCH_SUCCESS : CODE_PRE_FETCH_FAILED,
                ok ? "初始化成功" : "appId 为空"));
    }

    /** getPhoneInfo: pre-fetches the SIM's number. */
    public void a(GetPhoneInfoListener listener) {
        // The number comes from the phone's own SIM line number here. The real one-key login SDK
        // instead obtains it from the carrier over the mobile network.
        mobile = context == null ? null : simNumber(context);
        String number = mobile;
        main.post(() -> {
            if (number == null) {
                listener.getPhoneInfoStatus(CODE_PRE_FETCH_FAILED, context == null ? "未初始化" : "无法获取本机号码");
            } else {
                listener.getPhoneInfoStatus(CODE_PRE_FETCH_SUCCESS, "{\"number\":\"" + mask(number) + "\"}");
            }
        });
    }

    /** setActionListener. */
    public void a(ActionListener listener) {
        actionListener = listener;
    }

    /** openLoginAuth: shows the auth page for the pre-fetched number. */
    public void openLoginAuth(b config, OpenLoginAuthListener open, OneKeyLoginListener login) {
        if (context == null || mobile == null) {
            main.post(() -> open.getOpenLoginAuthStatus(CODE_PRE_FETCH_FAILED, "请先预取号"));
            return;
        }
        uiConfig = config;
        openListener = open;
        loginListener = login;
        context.startActivity(new Intent(context, ShanYanOneKeyActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** finishAuthActivity. */
    public void finishAuthActivity() {
        if (page != null) {
            page.finish();
        }
    }

    public b uiConfig() {
        return uiConfig;
    }

    public String maskedNumber() {
        return mobile == null ? "" : mask(mobile);
    }

    /** The auth page is shown: the app is told it opened. */
    public void onPageShown(ShanYanOneKeyActivity page) {
        this.page = page;
        if (openListener != null) {
            openListener.getOpenLoginAuthStatus(CODE_SUCCESS, "授权页拉起成功");
        }
    }

    public void onPageGone(ShanYanOneKeyActivity page) {
        if (this.page == page) {
            this.page = null;
        }
    }

    public void onAction(int type, int code, String message) {
        if (actionListener != null) {
            actionListener.ActionListner(type, code, message);
        }
    }

    public void onCancel() {
        if (loginListener != null) {
            loginListener.getOneKeyLoginStatus(CODE_USER_CANCEL, "用户点击返回");
        }
    }

    /** The login button: the carrier's token for the number, or the carrier's refusal. */
    public void requestToken() {
        String number = mobile;
        OneKeyLoginListener listener = loginListener;
        new Thread(() -> {
            int code;
            String result;
            try {
                URL url = new URL(WebServiceEnvProvider.serverUrl() + "/carrier/token?mobile=" + URLEncoder.encode(number, "UTF-8"));
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                JSONObject answer;
                try (InputStream in = connection.getInputStream()) {
                    answer = new JSONObject(readAll(in));
                } finally {
                    connection.disconnect();
                }
                code = answer.optInt("ret", -1) == 0 ? CODE_SUCCESS : answer.optInt("ret", -1);
                result = code == CODE_SUCCESS ? new JSONObject().put("token", answer.getString("token")).toString() : answer.optString("msg");
            } catch (Exception e) {
                code = CODE_PRE_FETCH_FAILED;
                result = "获取token失败: " + e;
            }
            int c = code;
            String r = result;
            main.post(() -> listener.getOneKeyLoginStatus(c, r));
        }, "carrier-token").start();
    }

    private static String simNumber(Context context) {
        try {
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String number = telephony == null ? null : telephony.getLine1Number();
            return TextUtils.isEmpty(number) ? null : number.replaceFirst("^\\+86", "");
        } catch (SecurityException e) {
            return null;
        }
    }

    private static String mask(String number) {
        return number.length() < 7 ? number : number.substring(0, 3) + "****" + number.substring(number.length() - 4);
    }

    private static String readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
