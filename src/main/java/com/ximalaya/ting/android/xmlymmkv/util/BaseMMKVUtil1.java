package com.ximalaya.ting.android.xmlymmkv.util;

import com.ximalaya.ting.android.xmlymmkv.MmkvStore;

/**
 * The store API of the named key-value stores: typed saves and reads, and deletes, on the store
 * that a subclass binds.
 */
public abstract class BaseMMKVUtil1 {
    protected MmkvStore store;

    public void saveString(String key, String value) {
        store.save(key, value);
    }

    public String getString(String key, String defValue) {
        return store.getMmkv().decodeString(key, defValue);
    }

    public void saveInt(String key, int value) {
        store.save(key, value);
    }

    public int getInt(String key, int defValue) {
        return store.getMmkv().decodeInt(key, defValue);
    }

    public void saveLong(String key, long value) {
        store.save(key, value);
    }

    public long getLong(String key, long defValue) {
        return store.getMmkv().decodeLong(key, defValue);
    }

    public void saveBoolean(String key, boolean value) {
        store.save(key, value);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return store.getMmkv().decodeBool(key, defValue);
    }

    public void saveFloat(String key, float value) {
        store.save(key, value);
    }

    public float getFloat(String key, float defValue) {
        return store.getMmkv().decodeFloat(key, defValue);
    }

    public boolean containsKey(String key) {
        return store.getMmkv().containsKey(key);
    }

    public void removeByKey(String key) {
        store.delete(key);
    }
}
