/*
 * Runs the account service that AppStart.agreed() registers, against the rule's server. A
 * basic-info update marks the account online and notifies AccountNotifier listeners on the main
 * looper. The token provider resolves a "kid" token only while the user is signed in. Logout ends
 * the server session and notifies null. The second test starts from a token the server does not
 * know: login fails, and logout still clears the account. Because AccountNotifier is a shared
 * instance, the test's listener is removed in finally.
 */
package com.ximalaya.huibenguan.android.service

import android.os.Looper
import com.ximalaya.huibenguan.android.AppStart
import com.ximalaya.ting.kid.data.web.AccountHolder
import com.ximalaya.ting.kid.domain.model.account.Account
import com.ximalaya.ting.kid.domain.service.AccountNotifier
import com.ximalaya.ting.kid.domain.service.ServiceBase
import com.ximalaya.ting.kid.domain.service.ServiceRegistry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.server.StandInServerRule
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class DataServicesTest {

    @get:Rule
    val server = StandInServerRule()

    /**
     * Records callback names in the order they arrive, so the test can wait up to 5 seconds for a
     * callback from another thread. next returns null if nothing arrives in time. The queue holds
     * 4 entries, and add throws once it is full.
     */
    private class Outcome : ServiceBase.Callback<Void> {
        val calls = ArrayBlockingQueue<String>(4)
        override fun onSuccess(t: Void?) { calls.add("success") }
        override fun onError(throwable: Throwable?) { calls.add("error") }
        override fun onComplete() { calls.add("complete") }
        fun next(): String? = calls.poll(5, TimeUnit.SECONDS)
    }

    @Test
    fun accountChangesReachTheNotifiersListenersAndTokensResolveWhileSignedIn() {
        AppStart.agreed() // the app's start with consent: its data services
        val seen = mutableListOf<Account?>()
        val listener = AccountNotifier.VipAuthorizationListener { seen.add(it) }
        AccountNotifier.getInstance().addListener(listener)
        var onceCalls = 0
        // Two listeners remove themselves inside their own callback. Each must still be called
        // once, so onceCalls reaches 2. The later logout must not reach them, so onceCalls stays
        // 2.
        repeat(2) { // listeners that leave while they are told
            AccountNotifier.getInstance().addListener(object : AccountNotifier.VipAuthorizationListener {
                override fun onVipAuthorizationChanged(account: Account?) {
                    onceCalls++
                    AccountNotifier.getInstance().removeListener(this)
                }
            })
        }
        try {
            val accounts = ServiceRegistry.getInstance().accountService
            assertFalse(accounts.isOnline)
            // Maps token "t42" to uid 42 in the server's token map, so the account's token is
            // valid there.
            server.server.tokens["t42"] = 42
            accounts.updateBasicInfo(Account.BasicInfo().apply { uid = 42; token = "t42" })
            // Notifications are posted to the main looper, and idling it delivers them before the
            // checks run.
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(42L, seen.single()!!.id)
            assertEquals(2, onceCalls)
            assertTrue(accounts.isOnline)

            // AccountHolder is initialised only after the account is online, and it then reports
            // the same id, 42.
            AccountHolder.init(AppStart.app)
            assertEquals(42L, AccountHolder.getInstance().getCurrentAccount()!!.id)
            val tokens = ServiceRegistry.getInstance().tokenProvider
            val kidToken = tokens.resolve("kid")
            assertNotNull(kidToken)
            // A second resolve must give an equal token.
            assertEquals(kidToken, tokens.resolve("kid"))
            assertEquals("success", Outcome().also { accounts.login(it) }.next())

            val logout = Outcome()
            accounts.logout(logout)
            assertEquals("success", logout.next())
            // After the success, no further callback (not even onComplete) may arrive within 200
            // ms.
            assertNull(logout.calls.poll(200, TimeUnit.MILLISECONDS))
            shadowOf(Looper.getMainLooper()).idle()
            assertNull(seen.last())
            assertEquals(2, onceCalls)
            // Logout removes the token from the server's map, and after that the provider resolves
            // no "kid" token.
            assertFalse(server.server.tokens.containsKey("t42"))
            assertNull(tokens.resolve("kid"))
        } finally {
            AccountNotifier.getInstance().removeListener(listener)
        }
    }

    @Test
    fun aTokenTheServerNoLongerKnowsFailsLoginAndLogoutStillSignsOut() {
        AppStart.agreed() // the app's start with consent: its data services
        val accounts = ServiceRegistry.getInstance().accountService
        // The token "gone" was never put in the server's token map, so the login ends in onError.
        accounts.updateBasicInfo(Account.BasicInfo().apply { uid = 5; token = "gone" })
        assertEquals("error", Outcome().also { accounts.login(it) }.next())
        assertNull(ServiceRegistry.getInstance().tokenProvider.resolve("kid"))

        val logout = Outcome()
        val flag = accounts.logout(logout)
        assertEquals("error", logout.next())
        // The returned value is done by the time the error arrives, and the account is cleared all
        // the same.
        assertTrue(flag.isDone)
        assertNull(accounts.account)
        assertFalse(accounts.isLoggedIn)
    }
}
