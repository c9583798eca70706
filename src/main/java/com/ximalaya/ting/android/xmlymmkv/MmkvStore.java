/*
 * Wraps one MMKV instance opened by name in multi-process mode with the given key, and tells an
 * optional listener of each completed save or delete. Values are written with the encode overload
 * that matches their boxed class.
 */
package com.ximalaya.ting.android.xmlymmkv;

import android.content.Context;

import com.tencent.mmkv.MMKV;
import com.ximalaya.ting.android.xmlymmkv.action.MmkvActionListener;

/**
 * One named store on MMKV; its saves and deletes are told to the listener.
 */
public class MmkvStore {
    private final MMKV mmkv;
    private final MmkvActionListener listener;

    public MmkvStore(Context context, String name, String secretKey, MmkvActionListener listener) {
        // Initialisation runs before mmkvWithID, which needs it, and every new store repeats it.
        MMKV.initialize(context);
        this.mmkv = MMKV.mmkvWithID(name, MMKV.MULTI_PROCESS_MODE, secretKey);
        this.listener = listener;
    }

    public MMKV getMmkv() {
        return mmkv;
    }

    /** Stores a String, Integer, Long, Boolean or Float. */
    public void save(String key, Object value) {
        if (value instanceof String) {
            mmkv.encode(key, (String) value);
        } else if (value instanceof Integer) {
            mmkv.encode(key, (int) (Integer) value);
        } else if (value instanceof Long) {
            mmkv.encode(key, (long) (Long) value);
        } else if (value instanceof Boolean) {
            mmkv.encode(key, (boolean) (Boolean) value);
        } else if (value instanceof Float) {
            mmkv.encode(key, (float) (Float) value);
        } else {
            // Any other type, or null, throws before anything is written, and the listener is not
            // called.
            throw new IllegalArgumentException("MmkvStore can't store " + value);
        }
        if (listener != null) {
            listener.onSave(key, value);
        }
    }

    /** Removes the key; only a key that was there is told to the listener. */
    public void delete(String key) {
        if (!mmkv.containsKey(key)) {
            return;
        }
        mmkv.removeValueForKey(key);
        if (listener != null) {
            // The delete notice carries null as the value, since the old value is never read.
            listener.onDelete(key, null);
        }
    }
}
