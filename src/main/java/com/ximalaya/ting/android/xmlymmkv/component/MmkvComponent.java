/*
 * Singleton that turns store changes into broadcasts limited to the package. init keeps the
 * application context in a volatile field. dispatchAction reads that field once and builds an
 * Intent with the store name, key and action name, which receivers read with the public constants.
 */
package com.ximalaya.ting.android.xmlymmkv.component;

import android.content.Context;
import android.content.Intent;

import com.ximalaya.ting.android.xmlymmkv.action.MmkvAction;

/**
 * Sends the change notices of the named stores to the app's processes: each save or delete is a
 * broadcast {@link #ACTION_CHANGED} within the app's package, with the store name, the key and the
 * action (SAVE or DELETE) as extras. Nothing is sent before init.
 */
public class MmkvComponent {
    public static final String ACTION_CHANGED = "com.ximalaya.ting.android.xmlymmkv.action.CHANGED";
    public static final String EXTRA_BUNDLE = "bundle";
    public static final String EXTRA_KEY = "key";
    public static final String EXTRA_ACTION = "action";

    private static final MmkvComponent instance = new MmkvComponent();

    private volatile Context context;

    public static MmkvComponent getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public void dispatchAction(String bundle, String key, MmkvAction action) {
        Context ctx = context;
        // Before init the notice is dropped, not queued, so changes made earlier are never
        // announced.
        if (ctx == null) {
            return;
        }
        // setPackage limits delivery to receivers in this app's package. The action travels as its
        // name, such as "SAVE", so a receiver can turn it back with MmkvAction.valueOf.
        ctx.sendBroadcast(new Intent(ACTION_CHANGED)
                .setPackage(ctx.getPackageName())
                .putExtra(EXTRA_BUNDLE, bundle)
                .putExtra(EXTRA_KEY, key)
                .putExtra(EXTRA_ACTION, action.name()));
    }
}
