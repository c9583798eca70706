/*
 * Stores two prices as longs counted in hundredths. The float getters divide by 100, so 1990
 * becomes about 19.9.
 */
package com.ximalaya.ting.kid.domain.model.account;

import java.io.Serializable;

public class Price implements Serializable {

    private long rmbPrice;
    private long vipRmbPrice;

    public float getPrice() {
        return rmbPrice / 100.f;
    }

    public float getVipPrice() {
        return vipRmbPrice / 100.f;
    }

    public long getRmbPrice() {
        return rmbPrice;
    }

    public long getVipRmbPrice() {
        return vipRmbPrice;
    }
}
