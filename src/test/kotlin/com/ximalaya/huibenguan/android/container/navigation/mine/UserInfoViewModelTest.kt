/*
 * Checks that UserInfoViewModel.updateUserInfo changes StoreManager's profile only when the server
 * accepts the edit. It dismisses the passed dialog on acceptance and leaves it shown on refusal.
 */
package com.ximalaya.huibenguan.android.container.navigation.mine

import androidx.fragment.app.DialogFragment
import com.ximalaya.huibenguan.android.AppStart.idleUntil
import com.ximalaya.huibenguan.android.container.navigation.dashboard
import com.ximalaya.huibenguan.android.model.StoreManager
import com.ximalaya.huibenguan.android.network.UserApi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import standin.server.StandInServerRule

@RunWith(RobolectricTestRunner::class)
class UserInfoViewModelTest {
    @get:Rule
    val server = StandInServerRule()

    @Test
    fun anEditIsStoredWhenTheServerTakesItAndKeptOutWhenItRefuses() {
        val home = dashboard(server.server, uid = 7)
        val before = StoreManager.userInfo().value!!
        assertEquals("user7", before.nickname)
        // A dialog shown on the dashboard, so the model has one to dismiss.
        val dialog = DialogFragment().also { it.show(home.supportFragmentManager, "babyInfo") }
        val model = UserInfoViewModel()

        // The server refuses sex 9, giving the failure toast, an unchanged profile and a dialog
        // that is still added.
        model.updateUserInfo(userSex = "9", fragment = dialog)
        idleUntil { ShadowToast.getTextOfLatestToast() == "修改失败" }
        assertEquals(before, StoreManager.userInfo().value)
        assertTrue(dialog.isAdded)
        // The refusal leaves this flag true.
        assertTrue(UserInfoFragment.isShowedBabyInformationDialog)

        model.updateUserInfo(nickname = "Mia", birthday = "2019-05-01", fragment = dialog)
        idleUntil { ShadowToast.getTextOfLatestToast() == "修改成功！" }
        // Only the two edited fields change in the stored profile.
        assertEquals(before.copy(nickname = "Mia", birthday = "2019-05-01"), StoreManager.userInfo().value)
        assertFalse(dialog.isAdded)
        // Reading the profile back from the server shows the edit was sent, not just stored
        // locally.
        val stored = UserApi.login().blockingFirst().body()!!
        assertEquals("Mia" to "2019-05-01", stored.nickname to stored.birthday)
    }
}
