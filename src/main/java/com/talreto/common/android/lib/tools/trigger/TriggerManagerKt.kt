@file:JvmName("TriggerManagerKt")

package com.talreto.common.android.lib.tools.trigger

/**
 * Blocks by default; runs at once if no conditions remain.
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
