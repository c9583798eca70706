/*
 * Runs queued Trigger callbacks in priority order once a countdown of conditions reaches zero or
 * below. Callers set the count, add triggers, and call finishOneCondition as each condition
 * finishes. Both attach and finishOneCondition try to start the loop. next polls the top trigger
 * into blockNode, skips invalid ones and runs the callback. It stops at a blocking trigger until
 * next, or invalidTrigger with its id, is called.
 */
package com.talreto.common.android.lib.tools.trigger

import java.util.PriorityQueue
import java.util.concurrent.atomic.AtomicInteger

object TriggerManager {

    private var triggerList: PriorityQueue<Trigger>? = null
    private val condition: AtomicInteger by lazy { AtomicInteger(0) }
    private var blockNode: Trigger? = null

    fun setTriggerCallbackConditionNum(num: Int) {
        condition.set(num)
    }

    fun finishOneCondition() {
        condition.decrementAndGet()
        checkStartLoop()
    }

    @Synchronized
    fun add(trigger: Trigger) {
        if (triggerList == null) {
            triggerList = PriorityQueue<Trigger>()
        }
        triggerList?.offer(trigger)
    }

    fun attach(trigger: Trigger) {
        add(trigger)
        checkStartLoop()
    }

    private fun checkStartLoop() {
        if (condition.get() <= 0) {
            // A blocking trigger still held in blockNode pauses the loop until next is called
            // again.
            if (blockNode?.blockMode != true) {
                this.next()
            }
        }
    }

    // 是否是当前阻塞节点
    private fun isCurrentNode(id: String?): Boolean {
        blockNode?.let { node ->
            if (node.id == id) {
                return true
            }
        }
        return false
    }

    @Synchronized
    fun next() {
        // An empty or unset queue leaves blockNode null, so a later checkStartLoop can resume.
        blockNode = triggerList?.poll()
        blockNode?.let { node ->
            if (node.invalid) {
                // 如果当前节点是非法弹窗节点，跳过该节点继续查看下一个
                next()
            } else {
                // 执行callback
                node.triggerCallback()
                // 如果不阻塞，执行下一个节点
                if (!node.blockMode) {
                    next()
                }
            }
        }
    }

    /**
     * Marks queued triggers with this id so next skips them.
     */
    fun invalidTrigger(id: String) {
        triggerList?.forEach { node ->
            if (node.id == id) {
                node.invalid = true
            }
        }
        // 如果为当前节点，需要继续执行下一个
        if (isCurrentNode(id)) {
            next()
        }
    }

    fun clear() {
        blockNode = null
        triggerList?.clear()
    }
}

/**
 * Queues a trigger that blocks by default and tries to start the loop.
 */
fun attachPopTrigger(
    triggerId: String,
    blockMode: Boolean = true,
    priority: Int,
    triggerCallback: () -> Unit = {},
) {
    val entity = Trigger(
        triggerId,
        false,
        blockMode,
        priority,
        triggerCallback
    )
    TriggerManager.attach(entity)
}
