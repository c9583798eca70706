/*
 * Stand-in for the risk-control SDK's callback (com.ximalaya.ting.android.tool.risk), which
 * cannot be had here: the outcome of RiskManager.verify.
 */
package com.ximalaya.ting.android.tool.risk;

public interface RiskCallback {
    /** Passed; fdsOtp is the one-time token of the check (null when there was none). */
    void onSuccess(String fdsOtp);

    void onFailure(int errorCode, String message);
}
