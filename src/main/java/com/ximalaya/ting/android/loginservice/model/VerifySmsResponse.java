/*
 * Response model exposing a single smsKey string through a getter; this class gives it no setter.
 */
package com.ximalaya.ting.android.loginservice.model;

import com.ximalaya.ting.android.loginservice.BaseResponse;

/**
 * A verified SMS code: the key that the SMS-key and biz-key logins take.
 */
public class VerifySmsResponse extends BaseResponse {
    private String smsKey;

    public String getSmsKey() {
        return smsKey;
    }
}
