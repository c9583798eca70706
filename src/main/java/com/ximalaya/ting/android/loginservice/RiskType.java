/*
 * Supplies fixed risk-control scene ids from a stateless shared instance. Each getter returns a
 * constant long: 101, 201, 202, 204 or 205.
 */
package com.ximalaya.ting.android.loginservice;

/**
 * The risk-control scene ids that the login service hands RiskManager.verify: password login, and
 * SMS codes by biz type (1, 2 and 3, 4, 5).
 */
public class RiskType {
    private static final RiskType INSTANCE = new RiskType();

    public static RiskType getInstance() {
        return INSTANCE;
    }

    public long getPasswordLoginBizId() {
        return 101L;
    }

    public long getSmsType1BizId() {
        return 201L;
    }

    public long getSmsType2And3BizId() {
        return 202L;
    }

    public long getSmsType4BizId() {
        return 204L;
    }

    public long getSmsType5BizId() {
        return 205L;
    }
}
