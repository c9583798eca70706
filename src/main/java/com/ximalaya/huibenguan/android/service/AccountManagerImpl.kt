/*
 * Every server call goes through runTask. It queues the work on a single-thread executor and
 * returns a flag that turns done just before the callback runs. login reads the stored account's
 * token, asks the server for its uid and stores the result through updateBasicInfo. logout clears
 * the account before its request goes out. Every account change passes through setAccount, which
 * writes AccountHolder and then tells the listeners.
 */
package com.ximalaya.huibenguan.android.service

import android.content.Context
import com.google.gson.JsonObject
import com.ximalaya.ting.kid.data.web.AccountHolder
import com.ximalaya.ting.kid.data.web.internal.ResponseParser
import com.ximalaya.ting.kid.data.web.internal.http.RequestClient
import com.ximalaya.ting.kid.domain.model.account.Account
import com.ximalaya.ting.kid.domain.model.account.Child
import com.ximalaya.ting.kid.domain.model.upload.UploadResult
import com.ximalaya.ting.kid.domain.model.upload.UploadTicket
import com.ximalaya.ting.kid.domain.service.AccountManager
import com.ximalaya.ting.kid.domain.service.ServiceBase
import com.ximalaya.ting.kid.domain.service.listener.AccountChangeListener
import java.io.File
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.Executors

/**
 * The account service. The signed-in account lives in [AccountHolder]; the account server checks
 * its token and ends its session. Server calls run on one background thread and end in exactly one
 * of `onSuccess` and `onError`, on that thread. Listeners hear of every change of the account.
 */
class AccountManagerImpl(
        context: Context,
        private val requestClient: RequestClient,
        private val accountHolder: AccountHolder
) : AccountManager {

    private val urlBuilder = ApiConfigFactory.create()
    /**
     * One thread, so server calls run one at a time in the order they were queued; a logout queued
     * after a login finishes after it.
     */
    private val executor = Executors.newSingleThreadExecutor()
    /**
     * Copy-on-write, so a listener may add or remove listeners from inside onAccountChanged
     * without disturbing the loop in setAccount.
     */
    private val listeners = CopyOnWriteArraySet<AccountChangeListener>()

    /**
     * Volatile because setChild and getChild may run on different threads. The child is kept only
     * in memory, not in AccountHolder, so it is lost with the process.
     */
    @Volatile
    private var child: Child? = null

    /**
     * Re-checks the stored session with no callback, so a failure is reported to no one; a success
     * reaches only the listeners.
     */
    override fun refresh() {
        login(null)
    }

    /**
     * Nothing has to load before the other calls, so this always answers true.
     */
    override fun isReady(): Boolean = true

    override fun isLoggedIn(): Boolean = accountHolder.getCurrentAccount() != null

    /** Signed in with a token, so the servers know the user. */
    override fun isOnline(): Boolean = !accountHolder.getCurrentAccount()?.basicInfo?.token.isNullOrEmpty()

    /** Resumes the stored session: the account server checks the token and tells whose it is. */
    override fun login(callback: ServiceBase.Callback<Void>?): ServiceBase.Flag = runTask(callback) {
        // With no stored account the task fails at once, with no request, and the callback's
        // onError gets this exception.
        val basicInfo = accountHolder.getCurrentAccount()?.basicInfo ?: throw IllegalStateException("not signed in")
        // A null token is sent as an empty string rather than left out.
        val response = requestClient.request(urlBuilder.getAccountInfoUrl(), mapOf("token" to basicInfo.token.orEmpty()))
        // convert keeps only the uid of the parsed BasicInfo and writes it into the stored
        // BasicInfo, so the token and other fields stay as they were. Anything the parser throws
        // lands in runTask's catch.
        basicInfo.uid = object : ResponseParser.WrapperParser<Long, Account.BasicInfo>(response) {
            override fun convert(wrapper: Account.BasicInfo): Long = wrapper.uid
        }.parse()
        // Goes through updateBasicInfo, so a uid that differs from the account's id replaces the
        // account with a new one, and listeners hear of it.
        updateBasicInfo(basicInfo)
        // Void callbacks get null as their result.
        null
    }

    /** Signs out here at once, then ends the session on the account server. */
    override fun logout(callback: ServiceBase.Callback<Void>?): ServiceBase.Flag {
        // Read first, because setAccount(null) on the next line removes the account from the
        // holder.
        val token = accountHolder.getCurrentAccount()?.basicInfo?.token
        // Clears the account and tells the listeners on the caller's thread before any request, so
        // the app is signed out even when the server call fails.
        setAccount(null)
        return runTask(callback) {
            val response = requestClient.request(urlBuilder.getLogoutUrl(), mapOf("token" to token.orEmpty()))
            object : ResponseParser.WrapperParser<Unit, JsonObject>(response) {
                override fun convert(wrapper: JsonObject) = Unit
            }.parse()
            null
        }
    }

    override fun addListener(listener: AccountChangeListener) {
        listeners.add(listener)
    }

    override fun removeListener(listener: AccountChangeListener) {
        listeners.remove(listener)
    }

    override fun uploadAvatar(url: String?, file: File?, callback: ServiceBase.Callback<UploadResult>?) {
        // Reports the error at once on the caller's thread and returns no flag, unlike the calls
        // that go through runTask.
        callback?.onError(UnsupportedOperationException("uploadAvatar"))
    }

    override fun uploadFile(file: File?, callback: ServiceBase.Callback<UploadTicket>?): ServiceBase.Flag =
            runTask(callback) { throw UnsupportedOperationException("uploadFile") }

    /** The account of [basicInfo]'s user, kept when it is the signed-in one, else a new one. */
    override fun updateBasicInfo(basicInfo: Account.BasicInfo) {
        val current = accountHolder.getCurrentAccount()
        // Example: signed in with id 7 and basicInfo.uid 7, the current account object takes the
        // new info. With uid 8, or with nobody signed in, a fresh Account takes it. Listeners are
        // told in both cases.
        setAccount((if (current != null && current.id == basicInfo.uid) current else Account()).setBasicInfo(basicInfo))
    }

    override fun setChild(child: Child?) {
        this.child = child
    }

    override fun getAccount(): Account? = accountHolder.getCurrentAccount()

    override fun getChild(): Child? = child

    override fun bindThirdPartyAccount(identifier: String?, id: String?, token: String?, expires: String?,
                                       nickname: String?, callback: ServiceBase.Callback<String>?) {
        callback?.onError(UnsupportedOperationException("bindThirdPartyAccount"))
    }

    override fun syncThirdPartyAccounts(bindStatus: List<Account.ThirdPartyUserInfo>?, login: Boolean) {
        // With nobody signed in nothing changes and no listener is told.
        val account = accountHolder.getCurrentAccount() ?: return
        account.basicInfo?.bindStatus = bindStatus
        // Passed back through setAccount although it is the same object, so the holder is handed
        // the changed account and the listeners hear of it.
        setAccount(account)
    }

    private fun setAccount(account: Account?) {
        accountHolder.setCurrentAccount(account)
        // Listeners run on the thread that changed the account: the caller's for logout, the
        // executor's for login.
        listeners.forEach { it.onAccountChanged() }
    }

    /**
     * Returns at once. The flag turns done just before the callback runs, so a caller polling
     * isDone may see true while the callback is still running.
     */
    private fun <T> runTask(callback: ServiceBase.Callback<T>?, work: () -> T?): ServiceBase.Flag {
        val flag = TaskFlag()
        executor.execute {
            // Catches Throwable, not only Exception, so even an Error reaches onError instead of
            // escaping the task uncaught.
            val result = try {
                work()
            } catch (e: Throwable) {
                flag.done = true
                callback?.onError(e)
                // Leaves only the executor lambda, so onSuccess never follows onError.
                return@execute
            }
            flag.done = true
            callback?.onSuccess(result)
        }
        return flag
    }

    /**
     * Written once on the executor thread and read from others, hence the volatile field.
     */
    private class TaskFlag : ServiceBase.Flag() {
        @Volatile
        var done = false

        override fun isDone(): Boolean = done
    }
}
