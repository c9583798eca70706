/*
 * Callback interface with a single run method that takes no argument and returns nothing.
 */
package com.ximalaya.ting.kid.domain.service.listener;

public interface SimpleCallback {
    void run();
}
