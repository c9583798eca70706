/*
 * Gson fills the fields by name, so JSON keys must match these property names; missing keys keep
 * the defaults shown.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper

import com.ximalaya.ting.kid.domain.model.userdata.PunchInfo

/**
 * The punch-in server's `data` for one album (Gson fills it): the activity, and where the
 * requesting user stands in it. Times are epoch milliseconds, [duration] is in seconds.
 */
class PunchInfoWrapper {
    var albumId: Long = 0
    var coverPath: String? = null
    var activityStatus: Int = 0
    var hasJoin: Boolean = false
    var hasPunched: Boolean = false
    var hasConditionReached: Boolean = false
    var duration: Int = 0
    var userProcessStatus: Int = 0
    var cashOutState: Int = 0
    var threshold: Int = 0
    var ts: Long = 0
    var tsStart: Long = 0
    var tsEnd: Long = 0
    var albumType: Int = 0

    /**
     * The wrapper holds no user id, so the caller supplies uid for the PunchInfo.
     */
    fun toPunchInfo(uid: Long): PunchInfo = PunchInfo(albumId, uid, coverPath, activityStatus, hasJoin, hasPunched,
            hasConditionReached, duration, userProcessStatus, cashOutState, threshold, ts, tsStart,
            tsEnd, albumType)
}
