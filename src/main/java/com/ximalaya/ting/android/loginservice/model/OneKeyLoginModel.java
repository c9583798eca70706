/*
 * Response model of two strings, mobile and key, extending BaseResponse. There are no setters
 * here, and both stay null until filled.
 */
package com.ximalaya.ting.android.loginservice.model;

import com.ximalaya.ting.android.loginservice.BaseResponse;

/**
 * The passport's answer to a carrier one-key token: the mobile it stands for and the key that
 * logs that mobile in.
 */
public class OneKeyLoginModel extends BaseResponse {
    private String mobile;
    private String key;

    public String getMobile() {
        return mobile;
    }

    public String getKey() {
        return key;
    }
}
