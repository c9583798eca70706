/*
 * Tests the shared popup queue. Triggers wait until the configured number of conditions have
 * finished, then run from highest priority down. A blocking trigger holds the rest until next() is
 * called or the trigger is invalidated. Because the manager is global, every test starts by
 * clearing it and setting the condition count to 0.
 */
package com.talreto.common.android.lib

import com.talreto.common.android.lib.tools.trigger.Trigger
import com.talreto.common.android.lib.tools.trigger.TriggerManager
import com.talreto.common.android.lib.tools.trigger.attachPopTrigger
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test

class TriggerManagerTest {
    private val shown = mutableListOf<String>()

    @Before
    fun reset() {
        TriggerManager.clear()
        TriggerManager.setTriggerCallbackConditionNum(0)
    }

    private fun trigger(id: String, priority: Int, block: Boolean) =
        Trigger(id, blockMode = block, priority = priority, triggerCallback = { shown += id })

    @Test
    fun popupsRunByPriorityAndABlockingOneHoldsTheQueue() {
        // One condition must finish first, so these adds only queue and nothing is shown yet.
        TriggerManager.setTriggerCallbackConditionNum(1)
        TriggerManager.add(trigger("low", 1, block = false))
        TriggerManager.add(trigger("high", 9, block = true))
        TriggerManager.add(trigger("mid", 5, block = false))
        assertEquals(emptyList<String>(), shown)
        TriggerManager.finishOneCondition()
        assertEquals(listOf("high"), shown)
        // Added while "high" blocks, so it waits. next() then runs the non-blocking "mid" and
        // "low" in priority order, followed by "late" at priority 0.
        attachPopTrigger("late", priority = 0) { shown += "late" }
        assertEquals(listOf("high"), shown)
        TriggerManager.next()
        assertEquals(listOf("high", "mid", "low", "late"), shown)
    }

    @Test
    fun invalidatedPopupsAreSkippedAndReleaseTheirBlock() {
        TriggerManager.setTriggerCallbackConditionNum(1)
        TriggerManager.add(trigger("a", 3, block = true))
        TriggerManager.add(trigger("b", 2, block = true))
        TriggerManager.add(trigger("c", 1, block = true))
        // Invalidating a queued trigger removes it, so only "a" shows. Invalidating the showing
        // "a" releases its block and lets "c" run.
        TriggerManager.invalidTrigger("b")
        TriggerManager.finishOneCondition()
        assertEquals(listOf("a"), shown)
        TriggerManager.invalidTrigger("a")
        assertEquals(listOf("a", "c"), shown)
        TriggerManager.clear()
        // After clear() the queue is empty, so next() shows nothing more.
        TriggerManager.next()
        assertEquals(listOf("a", "c"), shown)
    }
}
