/*
 * Runs page tracing over fragments hosted in a Robolectric activity. The trace HTTP client talks
 * to StandInServer, and each test reads the uploaded events back from it. When a fragment is
 * shown, its root view gets a page trace id. A click event filled against the current page becomes
 * the next page's trace id and source. The deduplicator filters repeat events per key, and view
 * tags carry the page key, the shown state, bound data and a mark. Most calls need init first, and
 * uploads also need start.
 */
package com.ximalaya.ting.android.xmtrace

import android.app.Application
import android.os.Bundle
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.test.core.app.ApplicationProvider
import com.google.gson.JsonObject
import com.talreto.common.android.lib.idleUntil
import com.ximalaya.huibenguan.android.service.TraceHttpUtil
import com.ximalaya.ting.android.xmtrace.model.UploadEvent
import com.ximalaya.ting.android.xmtrace.pagetrace.EventDeduplicator
import com.ximalaya.ting.android.xmtrace.pagetrace.PageTraceManager
import com.ximalaya.ting.android.xmtrace.utils.IdentityUtils
import java.util.concurrent.atomic.AtomicInteger
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.server.StandInServerRule
import standin.server.uploads

@RunWith(RobolectricTestRunner::class)
class PageTraceTest {
    @get:Rule
    val server = StandInServerRule()

    /**
     * The root is a bare FrameLayout, so each page has a view to carry trace tags without any
     * layout resource.
     */
    class PageFragment : Fragment() {
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, state: Bundle?): View =
            FrameLayout(requireContext())
    }

    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val traces = PageTraceManager.getInstance()

    /**
     * The app id and device id are fixed. The dedup flag reaches EventDeduplicator, which the
     * second test shows. uploadLog receives an Int from the dispatcher, and the first test records
     * that value.
     */
    private fun init(dedup: Boolean = true, uploadLog: (Int) -> Unit = {}) = TraceDispatcher.getInstance().init(
        app, TraceConfig.Builder(app, TraceHttpUtil(app, OkHttpClient())).setAppId("5557").setDeviceId("device-debug")
            .setDeduplicateEnabled(dedup).setUploadLogCallback(uploadLog).build()
    )

    /**
     * The fragment replaces the activity content, and only if back is set does it join the back
     * stack, so popBackStack can undo it. Idling the main looper runs the commit and the
     * fragment's lifecycle before the fragment is returned.
     */
    private fun show(activity: FragmentActivity, fragment: Fragment, back: Boolean = false) = fragment.also {
        activity.supportFragmentManager.beginTransaction().replace(android.R.id.content, it)
            .apply { if (back) addToBackStack(null) }.commit()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Returns the last uploaded event whose props.currPage matches, or null while none has
     * arrived. It reads props.currPage on every uploaded event it scans.
     */
    private fun pageView(page: String): JsonObject? =
        server.server.uploads.traceEvents.lastOrNull { it["props"].asJsonObject["currPage"].asString == page }

    @Test
    fun pageTraceOverFragments() {
        val days = AtomicInteger()
        init { days.set(it) }
        TraceDispatcher.getInstance().start()
        // The callback comes asynchronously after start. The test polls for up to ten seconds for
        // a nonzero value and then expects exactly 3.
        idleUntil(10_000) { days.get() != 0 }
        assertEquals(3, days.get())

        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val home = AutoTraceHelper.getPageTraceId(show(activity, PageFragment()).requireView())!!
        // a click on a configured track point leads to the next page
        traces.fillEventTraceIds(UploadEvent().apply {
            // Of the two props, only item shows up later in the detail page's ubtSource entry;
            // "other" is left out.
            metaId = 2001; serviceId = "click"; props = mapOf("item" to "book", "other" to "x")
        })
        // The click's trace id is read from the home page's metaTraceIds under 1001, not under the
        // event's own metaId 2001.
        val clickTraceId = home.metaTraceIds[1001]!!
        val detail = AutoTraceHelper.getPageTraceId(show(activity, PageFragment(), back = true).requireView())!!

        // Both page views must have reached the server before their chained ids can be compared.
        idleUntil(10_000) { pageView(home.pageName) != null && pageView(detail.pageName) != null }
        val event = pageView(detail.pageName)!!
        assertEquals(clickTraceId, event["ubtTraceId"].asString)
        // The safe calls make the comparison also pass when neither event carries the id.
        assertEquals(pageView(home.pageName)!!["ubtTraceId"]?.asString, event["ubtPrevTraceId"]?.asString)
        val source = event["ubtSource"].asJsonArray.last().asJsonObject
        assertEquals(2001, source["metaId"].asInt)
        assertEquals("""{"item":"book"}""", source["props"].toString())

        // going back takes the detail page off the stack
        val onDetail = UploadEvent().apply { props = mapOf("currPage" to detail.pageName) }
        // attachPageTraceByCurrPage finds the live page named in props.currPage and copies that
        // page's trace id onto the event.
        traces.attachPageTraceByCurrPage(onDetail)
        assertEquals(clickTraceId, onDetail.ubtTraceId)
        activity.supportFragmentManager.popBackStack()
        shadowOf(Looper.getMainLooper()).idle()
        val afterBack = UploadEvent().apply { props = mapOf("currPage" to detail.pageName) }
        traces.attachPageTraceByCurrPage(afterBack)
        // Once the detail fragment has been popped, its page is no longer found, so no trace id is
        // attached.
        assertNull(afterBack.ubtTraceId)
    }

    @Test
    fun eventDeduplicationOnAndOff() {
        // exploreType defaults to "0"; only the second check below sets it to "1".
        fun event(item: String, explore: String = "0") = UploadEvent().apply {
            metaId = 1001; serviceId = "exposure"; props = mapOf("item" to item, "exploreType" to explore)
        }
        // The cache is static and outlives a single test, so both keys are cleared first to keep
        // earlier events from counting as seen.
        listOf("p", "q").forEach { EventDeduplicator.clearCache(it) }
        init(dedup = true)
        // true lets the event through. The first a under p passes. A second a under p, here with
        // exploreType "1", is refused. Under q, a passes because each key keeps its own cache.
        assertTrue(EventDeduplicator.filterDuplicate("p", event("a")))
        assertFalse(EventDeduplicator.filterDuplicate("p", event("a", explore = "1")))
        assertTrue(EventDeduplicator.filterDuplicate("q", event("a")))
        val items = UploadEvent().apply {
            metaId = 1001; serviceId = "exposure"
            propsM = listOf("a", "b").map { UploadEvent.PropsM().apply { props = mapOf("item" to it) } }
        }
        // For a propsM list, entries already seen under p are removed from the event in place. The
        // event still passes, holding only b.
        assertTrue(EventDeduplicator.filterDuplicate("p", items))
        assertEquals(listOf("b"), items.propsM.map { it.props["item"] })
        // After clearCache("p"), a is new again under p.
        EventDeduplicator.clearCache("p")
        assertTrue(EventDeduplicator.filterDuplicate("p", event("a")))

        init(dedup = false)
        // With deduplication off, a passes even though it was seen under p just above.
        assertTrue(EventDeduplicator.filterDuplicate("p", event("a")))
    }

    @Test
    fun viewTraceTags() {
        init()
        TraceDispatcher.getInstance().start()
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val page = show(controller.get(), PageFragment())
        val view = page.requireView()
        // While the fragment is resumed, its root view's page key equals the fragment's identity.
        assertEquals(IdentityUtils.getIdentity(page), AutoTraceHelper.getPageKey(view))
        assertNotNull(AutoTraceHelper.getPageTraceId(view))
        controller.pause()
        // Pausing the activity clears the page key, and the trace map then marks the page as not
        // shown ("0").
        assertNull(AutoTraceHelper.getPageKey(view))
        assertEquals("0", AutoTraceHelper.getTraceMap(view)!!["isShown"])

        val data = Bundle().apply { putString("album", "1") }
        AutoTraceHelper.bindFragmentData(page, data)
        data.putString("album", "2")
        // The bound Bundle is copied at bind time: the later change to album does not reach the
        // view's tag.
        assertEquals("1", (view.getTag(R.id.trace_id_key_bind_page_data_bundle) as Bundle).getString("album"))
        view.setTag(R.id.trace_id_key_for_mark, "cover")
        // getMark returns what was set on the trace_id_key_for_mark tag.
        assertEquals("cover", AutoTraceHelper.getMark(view))
    }
}
