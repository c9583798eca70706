/*
 * Process-wide relay that turns account changes into VIP-authorization callbacks on the Android
 * main thread. init stores the registry and subscribes accountListener to its account service.
 * Each change then posts a task to the main-looper handler; the task copies the listener set and
 * passes every listener the account read from the registry at that moment. init must run before
 * any change is delivered, because the posted task reads registry.
 */
package com.ximalaya.ting.kid.domain.service;

import android.os.Handler;
import android.os.Looper;

import com.ximalaya.ting.kid.domain.model.account.Account;
import com.ximalaya.ting.kid.domain.service.listener.AccountChangeListener;

import java.util.HashSet;
import java.util.Set;

public class AccountNotifier {

    private static final AccountNotifier instance = new AccountNotifier();

    private ServiceRegistry registry;
    /**
     * A HashSet, so a listener added twice is registered once, and the order of calls is not
     * fixed.
     */
    private Set<VipAuthorizationListener> listeners = new HashSet<>();
    /**
     * Created before handler is assigned. This works because handler is read only when
     * onAccountChanged runs, after construction.
     */
    private AccountChangeListener accountListener = new AccountChangeListener() {
        @Override
        public void onAccountChanged() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // A copy taken under the lock that add and remove hold, so listeners may add
                    // or remove themselves, from any thread, while they are told.
                    Set<VipAuthorizationListener> snapshot;
                    synchronized (AccountNotifier.this) {
                        snapshot = new HashSet<>(listeners);
                    }
                    for (VipAuthorizationListener listener : snapshot) {
                        // getAccount is called again for each listener.
                        listener.onVipAuthorizationChanged(registry.getAccountService().getAccount());
                    }
                }
            });
        }
    };

    private Handler handler = new Handler(Looper.getMainLooper());

    public static AccountNotifier getInstance() {
        return instance;
    }

    private AccountNotifier() {
    }

    /**
     * Listens to the registry's account service; called once the services are created.
     */
    public void init(ServiceRegistry registry) {
        this.registry = registry;
        registry.getAccountService().addListener(accountListener);
    }

    public synchronized void addListener(VipAuthorizationListener listener) {
        listeners.add(listener);
    }

    public synchronized void removeListener(VipAuthorizationListener listener) {
        listeners.remove(listener);
    }

    public interface VipAuthorizationListener {
        void onVipAuthorizationChanged(Account account);
    }

}
