/*
 * Builds every passport endpoint from one base URL. url() reads the server property, or a local
 * default when it is unset, drops one trailing slash, then appends "/passport" and the endpoint
 * path. The shared instance keeps no state, so a base changed at run time is used by the next
 * call.
 */
package com.ximalaya.ting.android.loginservice;

/**
 * The passport's URLs, on the base URL of the app's server setting: the system property
 * "app.server.url" (WebServiceEnvProvider.SERVER_URL_PROPERTY), read on each call.
 */
public class LoginUrls {
    private static final String SERVER_URL_PROPERTY = "app.server.url";
    private static final String DEFAULT_SERVER_URL = "http://localhost:8787";
    private static final LoginUrls INSTANCE = new LoginUrls();

    public static LoginUrls getInstance() {
        return INSTANCE;
    }

    private String url(String path) {
        String base = System.getProperty(SERVER_URL_PROPERTY, DEFAULT_SERVER_URL);
        return (base.endsWith("/") ? base.substring(0, base.length() - 1) : base) + "/passport" + path;
    }

    public String getNonceUrl() {
        return url("/nonce");
    }

    public String getOneKeyNonceUrl() {
        return url("/onekey/nonce");
    }

    public String getSendSmsUrl() {
        return url("/sms/send");
    }

    public String getVerifySmsUrl() {
        return url("/sms/verify");
    }

    public String getSmsLoginUrl() {
        return url("/login/sms");
    }

    public String getBizKeyLoginUrl() {
        return url("/login/bizkey");
    }

    public String getMobileKeyLoginUrl() {
        return url("/login/mobilekey");
    }

    public String getQuickLoginUrl() {
        return url("/login/quick");
    }

    public String getLoginInfoUrl() {
        return url("/login/info");
    }

    public String getPasswordLoginUrl() {
        return url("/login/password");
    }

    public String getOneKeyLoginUrl() {
        return url("/onekey/login");
    }

    public String getBindStatusUrl() {
        return url("/bind/status");
    }

    /** LoginRequests adds "/<millis>" to it. */
    public String getLoginStatusUrl() {
        return url("/login/status");
    }

    /**
     * The source name is appended as given, so "wx" yields ".../passport/auth/info/wx", and a name
     * containing "/" adds path segments.
     */
    public String getRequestAuthInfoUrl(String sourceName) {
        return url("/auth/info/" + sourceName);
    }

    public String getThirdPartyAuthUrl(String sourceName) {
        return url("/auth/third/" + sourceName);
    }
}
