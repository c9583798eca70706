/*
 * Maps a source number to its name from Account.ThirdPartyUserInfo. It also holds a mutable,
 * process-wide environment number that starts at production.
 */
package com.ximalaya.ting.android.loginservice;

import com.ximalaya.ting.kid.domain.model.account.Account.ThirdPartyUserInfo;

/**
 * Third-party login sources by number (the numbers and names of Account.ThirdPartyUserInfo), and
 * the passport environment: 1 is production, anything else a test environment.
 */
public class LoginSource {
    /**
     * Public and static, so any caller can change it for the whole process.
     */
    public static int environment = 1;

    public static String getSourceName(int source) {
        switch (source) {
            case ThirdPartyUserInfo.THIRDPARTY_ID_SINA:
                return ThirdPartyUserInfo._3RD_SINA;
            case ThirdPartyUserInfo.THIRDPARTY_ID_QQ:
                return ThirdPartyUserInfo._3RD_QQ;
            case ThirdPartyUserInfo.THIRDPARTY_ID_WEIXIN:
                return ThirdPartyUserInfo._3RD_WEIXIN;
            default:
                // An unknown number comes back as its digits, e.g. 42 gives "42", never null.
                return String.valueOf(source);
        }
    }
}
