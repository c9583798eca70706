package com.ximalaya.ting.kid.domain.model.userdata

/**
 * A user's punch-in (daily check-in) status for one entry (album): the activity's state and window
 * ([tsStart]..[tsEnd]), the user's progress ([duration] against [threshold]) and when it was read
 * ([ts], epoch milliseconds).
 */
data class PunchInfo(
        val entryId: Long,
        val userId: Long,
        val coverPath: String? = null,
        val activityStatus: Int = 0,
        val hasJoin: Boolean = false,
        val hasPunched: Boolean = false,
        val hasConditionReached: Boolean = false,
        val duration: Int = 0,
        val userProcessStatus: Int = 0,
        val cashOutState: Int = 0,
        val threshold: Int = 0,
        val ts: Long = 0,
        val tsStart: Long = 0,
        val tsEnd: Long = 0,
        val albumType: Int = 0
) {

    /**
     * [other] (the newer reading) with this day's progress kept: a punch or a reached condition
     * stays, and the duration never goes back.
     */
    fun merge(other: PunchInfo): PunchInfo = other.copy(
            hasPunched = hasPunched || other.hasPunched,
            hasConditionReached = hasConditionReached || other.hasConditionReached,
            duration = maxOf(duration, other.duration))
}
