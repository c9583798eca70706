/*
 * Stand-in for the vendor's quick-login page (com.ximalaya.ting.android.quicklogin), which is not
 * served. Like the real one, it wraps the carrier one-key SDK (com.chuanglan.shanyan_sdk.a_2, itself
 * a stand-in): init sets the SDK up with the app id and tells the init callback; openLoginPage shows
 * the carrier's auth page with the app's settings (QuickLoginUiProvider.getUiConfig(), an f.b) and
 * tells the listener: onOpenSuccess once it shows (else onOpenFailed), onRequestParams with the
 * carrier's token ({"token": ...}) when the user confirms, onGetTokenFailed otherwise (1011: the
 * user went back); closeLoginPage closes the auth page.
 */
package com.ximalaya.ting.android.quicklogin;

import android.content.Context;

import com.chuanglan.shanyan_sdk.a_2;
import com.chuanglan.shanyan_sdk.f.b;

import java.util.Collections;
import java.util.Map;

public final class QuickLoginManager {
    private QuickLoginManager() {
    }

    public static void init(Context context, Map<String, String> params, QuickLoginInitCallback callback) {
        a_2.a().init(context, params.get("appId"), (code, result) -> {
            if (code == a_2.CODE_PRE_FETCH_SUCCESS) {
                callback.onInitSuccess();
            } else {
                callback.onInitFailed(code, result);
            }
        });
    }

    public static void openLoginPage(QuickLoginUiProvider provider, QuickLoginListener listener) {
        Object config = provider.getUiConfig();
        if (!(config instanceof b)) {
            listener.onOpenFailed(-1, "no auth page settings");
            return;
        }
        a_2.a().openLoginAuth((b) config, (code, result) -> {
            if (code == a_2.CODE_SUCCESS) {
                listener.onOpenSuccess();
            } else {
                listener.onOpenFailed(code, result);
            }
        }, (code, result) -> {
            if (code != a_2.CODE_SUCCESS) {
                listener.onGetTokenFailed(code, result);
                return;
            }
            String token;
            try {
                token = new org.json.JSONObject(result).getString("token");
            } catch (org.json.JSONException e) {
                listener.onGetTokenFailed(code, result);
                return;
            }
            listener.onRequestParams(new QuickLoginRequest(Collections.singletonMap("token", token)));
        });
    }

    public static void closeLoginPage() {
        a_2.a().finishAuthActivity();
    }
}
