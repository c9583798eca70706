/*
 * A mutable holder with getters and setters. An unset ret reads as 0, the same as success, and an
 * unset msg reads as null.
 */
package com.ximalaya.ting.android.loginservice;

/**
 * The passport's answer: ret 0 for success, else an error code, and its message.
 */
public class BaseResponse {
    private int ret;
    private String msg;

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
