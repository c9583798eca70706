package com.ximalaya.ting.android.xmlymmkv.util.depth3;

import android.content.Context;

import com.ximalaya.ting.android.xmlymmkv.util.BaseMMKVUtil2;

public abstract class BaseMMKVUtil3 extends BaseMMKVUtil2 {

    /**
     * Adds nothing; passes the context up to BaseMMKVUtil2.
     */
    public BaseMMKVUtil3(Context context) {
        super(context);
    }
}
