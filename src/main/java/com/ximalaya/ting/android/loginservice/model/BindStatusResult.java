/*
 * Response model with one list of Account.ThirdPartyUserInfo, extending BaseResponse. The getter
 * returns the stored list itself, which is null until filled.
 */
package com.ximalaya.ting.android.loginservice.model;

import com.ximalaya.ting.android.loginservice.BaseResponse;
import com.ximalaya.ting.kid.domain.model.account.Account;

import java.util.List;

/**
 * The third-party accounts bound to the logged-in account.
 */
public class BindStatusResult extends BaseResponse {
    private List<Account.ThirdPartyUserInfo> bindStatus;

    public List<Account.ThirdPartyUserInfo> getBindStatus() {
        return bindStatus;
    }
}
