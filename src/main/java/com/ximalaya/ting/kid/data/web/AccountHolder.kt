/*
 * The account is read from preferences once, when init builds the holder. After that, reads come
 * from the volatile field, and every set writes the field and then the preferences.
 */
package com.ximalaya.ting.kid.data.web

import android.content.Context
import com.google.gson.Gson
import com.ximalaya.ting.kid.domain.model.account.Account

/**
 * Holds the signed-in account (null when nobody is signed in), kept in the app's preferences so
 * that it outlives a restart. The app sets it up once, in `MainApplication.initDataServices`.
 */
class AccountHolder private constructor(context: Context) {

    private val preferences = context.getSharedPreferences("account_holder", Context.MODE_PRIVATE)

    @Volatile
    private var account: Account? = preferences.getString(KEY_ACCOUNT, null)?.let { Gson().fromJson(it, Account::class.java) }

    fun getCurrentAccount(): Account? = account

    fun setCurrentAccount(account: Account?) {
        this.account = account
        // apply writes in the background; a null account stores null under the key, so the next
        // start reads nobody as signed in.
        preferences.edit().putString(KEY_ACCOUNT, account?.let { Gson().toJson(it) }).apply()
    }

    companion object {
        private const val KEY_ACCOUNT = "account"

        @Volatile
        private var instance: AccountHolder? = null

        @JvmStatic
        fun init(context: Context) {
            // Each init replaces the instance; the application context keeps no activity alive.
            instance = AccountHolder(context.applicationContext)
        }

        @JvmStatic
        fun getInstance(): AccountHolder = instance ?: throw IllegalStateException("AccountHolder.init was not called")
    }
}
