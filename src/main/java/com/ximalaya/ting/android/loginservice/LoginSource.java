package com.ximalaya.ting.android.loginservice;

/**
 * Third-party login sources by number (the numbers and names of Account.ThirdPartyUserInfo), and
 * the passport environment: 1 is production, anything else a test environment.
 */
public class LoginSource {
    public static int environment = 1;

    public static String getSourceName(int source) {
        switch (source) {
            case 1:
                return "tSina";
            case 2:
                return "qzone";
            case 4:
                return "weixin";
            default:
                return String.valueOf(source);
        }
    }
}
