package com.ximalaya.ting.android.xmlymmkv.util;

import android.content.Context;

import com.ximalaya.ting.android.xmlymmkv.MmkvStore;
import com.ximalaya.ting.android.xmlymmkv.action.MmkvAction;
import com.ximalaya.ting.android.xmlymmkv.action.MmkvActionListener;
import com.ximalaya.ting.android.xmlymmkv.component.MmkvComponent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class BaseMMKVUtil2 extends BaseMMKVUtil1 {
    protected static Map<String, MmkvStore> stores = new ConcurrentHashMap<String, MmkvStore>();

    /**
     * Maps each name to a new store and replaces any store already registered under it. Saves and
     * deletes are reported to the shared component, tagged with the store name.
     */
    protected static void register(final Context context, final String name, final String secretKey) {
        stores.put(name, new MmkvStore(context, name, secretKey, new MmkvActionListener() {
            @Override
            public void onSave(String key, Object value) {
                notifyChange(context, MmkvAction.SAVE, name, key, value);
            }

            @Override
            public void onDelete(String key, Object value) {
                notifyChange(context, MmkvAction.DELETE, name, key, value);
            }
        }));
    }

    /**
     * Only the application context triggers component setup. The component field is assigned
     * before this body runs, so it is ready here.
     */
    public BaseMMKVUtil2(Context context) {
        if (context.equals(context.getApplicationContext())) {
            initComponent(context);
        }
    }

    private MmkvComponent component = MmkvComponent.getInstance();

    private void initComponent(Context context) {
        if (context == null) {
            return;
        }
        component.init(context);
    }

    /**
     * Forwards only the store name, key and action. The context and value are not passed on.
     */
    private static void notifyChange(Context context, MmkvAction action, String bundle, String key, Object value) {
        MmkvComponent.getInstance().dispatchAction(bundle, key, action);
    }
}
