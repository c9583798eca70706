/*
 * A bare fragment whose only use is a process-wide flag kept in its companion object.
 */
package com.ximalaya.huibenguan.android.container.navigation.mine

import androidx.fragment.app.Fragment

/**
 * The user-info page.
 */
class UserInfoFragment : Fragment() {
    /**
     * The flag lives in memory only, so it is false again after every process start.
     */
    companion object {
        /** Whether the baby-information dialog has had its answer (set when an edit is sent). */
        var isShowedBabyInformationDialog = false
    }
}
