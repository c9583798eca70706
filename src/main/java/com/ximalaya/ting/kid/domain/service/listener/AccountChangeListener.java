/*
 * Listener with a single callback; AccountNotifier registers one with the account service.
 */
package com.ximalaya.ting.kid.domain.service.listener;

public interface AccountChangeListener {

    void onAccountChanged();
}
