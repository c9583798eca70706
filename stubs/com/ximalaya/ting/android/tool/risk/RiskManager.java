/*
 * Stand-in for the risk-control SDK (com.ximalaya.ting.android.tool.risk), which cannot be had
 * here. The real one may show a challenge for the scene before a login or SMS request; this plain
 * stand-in lets the code run: every check passes at once, without a one-time token.
 */
package com.ximalaya.ting.android.tool.risk;

import androidx.fragment.app.FragmentActivity;

public class RiskManager {
    private static final RiskManager INSTANCE = new RiskManager();

    public static RiskManager getInstance() {
        return INSTANCE;
    }

    public void verify(FragmentActivity activity, long bizId, RiskCallback callback) {
        callback.onSuccess(null);
    }
}
