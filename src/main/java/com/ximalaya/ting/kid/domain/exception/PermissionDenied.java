/*
 * Business exception for a denied permission, with a null message. The no-argument form uses code
 * 1, and tag carries any object the thrower attaches.
 */
package com.ximalaya.ting.kid.domain.exception;

/**
 * 权限被拒绝
 *
 */
public class PermissionDenied extends BusinessException {

    public static final int ERR_VIP_NEEDED = 1;
    public static final int ERR_PAYMENT_NEEDED = 2;

    private Object tag;

    public PermissionDenied() {
        this(ERR_VIP_NEEDED);
    }

    public PermissionDenied(int code) {
        super(code, null);
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}
