/*
 * Two actions; MmkvComponent sends name() as the broadcast's action extra.
 */
package com.ximalaya.ting.android.xmlymmkv.action;

/** What happened to a key of a store. */
public enum MmkvAction {
    SAVE,
    DELETE
}
