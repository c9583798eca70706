/*
 * Turns an object instance into a string key; TraceDispatcher uses it to clear a destroyed
 * fragment's de-duplication entries.
 */
package com.ximalaya.ting.android.xmtrace.utils;

public class IdentityUtils {

    /** The object's identity: its class name and identity hash, e.g. "a.b.HomeFragment@1b2c3d". */
    public static String getIdentity(Object object) {
        if (object == null) {
            return null;
        }
        // identityHashCode ignores any overridden hashCode, so the class's own equality has no
        // effect on the key.
        return object.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(object));
    }

    /** The key of the object's page: its identity. */
    public static String getIdentityKey(Object object) {
        return getIdentity(object);
    }
}
