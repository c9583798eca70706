/*
 * Contract for the account service: readiness and login state, asynchronous login, logout and
 * uploads that report through ServiceBase.Callback, registration of listeners for account changes,
 * and access to the current Account and Child. login, logout and uploadFile also return a
 * ServiceBase.Flag, while uploadAvatar returns nothing. AccountNotifier subscribes through
 * addListener.
 */
package com.ximalaya.ting.kid.domain.service;

import com.ximalaya.ting.kid.domain.model.account.Account;
import com.ximalaya.ting.kid.domain.model.account.Child;
import com.ximalaya.ting.kid.domain.model.upload.UploadResult;
import com.ximalaya.ting.kid.domain.model.upload.UploadTicket;
import com.ximalaya.ting.kid.domain.service.listener.AccountChangeListener;

import java.io.File;
import java.util.List;

public interface AccountManager extends ServiceBase {

    void refresh();

    boolean isReady();

    /**
     * 是否登陆
     */
    boolean isLoggedIn();

    ServiceBase.Flag login(ServiceBase.Callback<Void> callback);

    ServiceBase.Flag logout(ServiceBase.Callback<Void> callback);

    void addListener(AccountChangeListener listener);

    void removeListener(AccountChangeListener listener);

    void uploadAvatar(String url, File file, ServiceBase.Callback<UploadResult> callback);

    ServiceBase.Flag uploadFile(File file, ServiceBase.Callback<UploadTicket> callback);

    /**
     * Takes Account's nested BasicInfo type rather than a whole Account.
     */
    void updateBasicInfo(Account.BasicInfo basicInfo);

    void setChild(Child child);

    Account getAccount();

    Child getChild();

    boolean isOnline();

    /**
     * Asynchronous bind whose result string arrives through the callback.
     */
    void bindThirdPartyAccount(String identifier, String id, String token, String expires,
                               String nickname, ServiceBase.Callback<String> callback);

    void syncThirdPartyAccounts(List<Account.ThirdPartyUserInfo> bindStatus, boolean login);

}
