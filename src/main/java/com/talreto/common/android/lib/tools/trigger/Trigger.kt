/*
 * Holds one queued callback with its flags; compareTo puts higher priority first and never returns
 * zero for equal priorities.
 */
package com.talreto.common.android.lib.tools.trigger

class Trigger(
    var id: String? = null,
    var invalid: Boolean = false,
    var blockMode: Boolean = false,
    var priority: Int = 0,
    var triggerCallback: () -> Unit = {},
) : Comparable<Trigger> {
    override fun compareTo(other: Trigger): Int {
        return if (priority > other.priority) -1 else 1
    }
}
