/*
 * Checks one named key-value store from start to finish. Typed values saved under a name read back
 * with their types, and the same key under another name stays unset. Each save, and each delete of
 * a key that exists, sends one change broadcast naming the store, the key and the action.
 */
package com.ximalaya.ting.android.xmlymmkv

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.ximalaya.ting.android.xmlymmkv.component.MmkvComponent
import com.ximalaya.ting.android.xmlymmkv.util.MMKVUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MMKVUtilTest {

    @Test
    fun namedStorePutGetDeleteWithChangeNotices() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val notices = mutableListOf<String>()
        app.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // Each broadcast is flattened to store/key/action so the whole run of notices can
                // be compared as one list. A missing extra becomes an empty segment rather than
                // "null".
                notices += listOf(MmkvComponent.EXTRA_BUNDLE, MmkvComponent.EXTRA_KEY, MmkvComponent.EXTRA_ACTION)
                    .joinToString("/") { intent.getStringExtra(it).orEmpty() }
            }
        }, IntentFilter(MmkvComponent.ACTION_CHANGED), Context.RECEIVER_NOT_EXPORTED)

        MMKVUtil.initialize(app)
        val store = MMKVUtil.getInstance("settings")
        // The same name must give back the same instance, so every caller of "settings" shares one
        // store.
        assertSame(store, MMKVUtil.getInstance("settings"))
        store.saveString("name", "Mia")
        store.saveInt("age", 6)
        store.saveBoolean("vip", true)
        assertEquals("Mia", store.getString("name", null))
        assertEquals(6, store.getInt("age", 0))
        assertEquals(true, store.getBoolean("vip", false))
        assertEquals(0, MMKVUtil.getInstance("other").getInt("age", 0))

        store.removeByKey("name")
        // Removing a key that was never saved sends no notice: the expected list below holds a
        // single DELETE, the one for name.
        store.removeByKey("missing")
        assertFalse(store.containsKey("name"))
        assertEquals("none", store.getString("name", "none"))

        // Broadcasts reach the receiver through the main looper, so the list stays empty until the
        // looper is idled here.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(
            listOf("settings/name/SAVE", "settings/age/SAVE", "settings/vip/SAVE", "settings/name/DELETE"),
            notices
        )
    }
}
