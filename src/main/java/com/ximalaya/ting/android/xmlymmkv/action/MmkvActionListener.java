/*
 * Receives a key and a value; MmkvStore passes null as the value on delete.
 */
package com.ximalaya.ting.android.xmlymmkv.action;

/** Told of each save and delete in a store. */
public interface MmkvActionListener {
    void onSave(String key, Object value);

    void onDelete(String key, Object value);
}
