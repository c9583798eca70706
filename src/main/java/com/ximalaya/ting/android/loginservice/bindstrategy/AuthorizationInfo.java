/*
 * Response model holding the source and state strings, extending BaseResponse. It has getters
 * only, so its fields stay null until something fills them.
 */
package com.ximalaya.ting.android.loginservice.bindstrategy;

import com.ximalaya.ting.android.loginservice.BaseResponse;

/**
 * What the app needs to start a third party's authorization: the source's name and the state the
 * passport issued for it.
 */
public class AuthorizationInfo extends BaseResponse {
    private String source;
    private String state;

    public String getSource() {
        return source;
    }

    public String getState() {
        return state;
    }
}
