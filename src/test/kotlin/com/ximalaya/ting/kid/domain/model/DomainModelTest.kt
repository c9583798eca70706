/*
 * Pins the behaviour of the domain models that other code relies on. Account derives its flags
 * from the profile and VIP values and keeps its id when the basic info is dropped; Java
 * serialization carries its fields through. Several models define equality by their identifying
 * fields only. Scenes, their sub-scenes and playlists turn null lists into empty ones in some
 * places and not others. SsoAuthInfo keeps its field order and a null value through a Parcel.
 */
package com.ximalaya.ting.kid.domain.model

import android.os.Parcel
import com.ximalaya.ting.kid.domain.model.account.Account
import com.ximalaya.ting.kid.domain.model.account.AgeGroup
import com.ximalaya.ting.kid.domain.model.account.Child
import com.ximalaya.ting.kid.domain.model.scene.Scene
import com.ximalaya.ting.kid.domain.model.scene.ScenePlaylist
import com.ximalaya.ting.kid.domain.model.scene.SubScene
import com.ximalaya.ting.kid.domain.model.search.HotWord
import com.ximalaya.ting.kid.domain.model.search.SearchAlbum
import com.ximalaya.ting.kid.domain.model.search.SearchTrack
import com.ximalaya.ting.kid.domain.model.sso.SsoAuthInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

@RunWith(RobolectricTestRunner::class)
class DomainModelTest {

    @Test
    fun accountFlagsVipAndBasicInfo() {
        val account = Account().setProfile(2)
        // Profile 2 gives the seven-day VIP flag but not signed. Profile 4, set next, gives signed
        // and clears the seven-day flag.
        assertTrue(account.hasGained7DaysVip())
        assertFalse(account.hasSigned())
        assertTrue(account.setProfile(4).hasSigned())
        assertFalse(account.hasGained7DaysVip())
        assertFalse(account.isVip)
        assertTrue(account.setVipType(3).isVip)
        assertNull(account.yzCookieKey)

        val info = Account.BasicInfo().apply { uid = 42; token = "t" }
        account.setBasicInfo(info)
        assertEquals(42, account.id)
        account.setBasicInfo(null)
        // Setting the basic info to null drops the info but not the id: 42 is kept on the account
        // itself.
        assertEquals(42, account.id)
        assertNull(account.basicInfo)

        val copy = ObjectInputStream(ByteArrayInputStream(ByteArrayOutputStream().also {
            ObjectOutputStream(it).use { out -> out.writeObject(account.setBasicInfo(info)) }
        }.toByteArray())).readObject() as Account
        assertEquals("t", copy.basicInfo.token)
        assertTrue(copy.hasSigned() && copy.isVip)
    }

    @Test
    fun childAndAgeGroupIdentity() {
        val a = AgeGroup(1, "small", "3-4")
        val b = AgeGroup(1, "other")
        // AgeGroup equality and hashCode depend on the id alone: a different name, or a missing
        // third argument, still compares equal.
        assertEquals(a, b)
        assertEquals(a.hashCode(), b.hashCode())
        assertNotEquals(a, AgeGroup(2, "small", "3-4"))

        val child = Child().setId(7).setName("Tom").setSex(Child.Sex.Male).setAgeGroup(a)
        val twin = child.clone().setAgeGroup(b)
        // Swapping in an equal AgeGroup keeps the clone equal, with the same hash, so a set treats
        // the two as one element. A different name breaks equality.
        assertEquals(child, twin)
        assertEquals(child.hashCode(), twin.hashCode())
        assertEquals(setOf(child), setOf(twin))
        assertNotEquals(child, child.clone().setName("Ann"))
    }

    @Test
    fun sceneRules() {
        val sleeping = Scene.obtainBuilder().withId(Scene.SCENE_SLEEPING).withName("sleep").build()
        assertFalse(sleeping.isLongTimeScene)
        // subScenes stays null when never set. Passing null to withSubScenes gives an empty list
        // instead.
        assertNull(sleeping.subScenes)
        val play = Scene.obtainBuilder().withId(5).withName("play").withSubScenes(null).build()
        assertTrue(play.isLongTimeScene)
        assertTrue(play.subScenes.isEmpty())
        // isSameScene matches on id, since the names differ here, and is false for null.
        assertTrue(play.isSameScene(Scene.obtainBuilder().withId(5).withName("x").build()))
        assertFalse(play.isSameScene(null))

        // SubScene equality and hash go by the first argument, whatever the name or icon.
        assertEquals(SubScene(3, "a", "i"), SubScene(3, "b", null))
        assertEquals(SubScene(3, "a", "i").hashCode(), SubScene(3, "b", null).hashCode())
        // A null track list becomes empty.
        assertTrue(ScenePlaylist(1, "p", null, 5, 3).tracks.isEmpty())
    }

    @Test
    fun searchModelIdentity() {
        assertTrue(HotWord("w", 1, 1, "u").isJumpLink)
        assertFalse(HotWord("w", 1, 0, null).isJumpLink)

        fun track(intro: Int) = SearchTrack().apply {
            recordId = 1; recordTitle = "r"; albumId = 2; albumTitle = "a"; trackId = 3; setHasRichIntro(intro)
        }
        // The rich-intro value plays no part in equality or hash, but albumTitle does. Only 1
        // counts as having a rich intro; 2 does not.
        assertEquals(track(0), track(1))
        assertEquals(track(0).hashCode(), track(1).hashCode())
        assertTrue(track(1).hasRichIntro())
        assertFalse(track(2).hasRichIntro())
        assertNotEquals(track(0), track(0).apply { albumTitle = "b" })

        fun album(albumId: Long, trackId: Long) = SearchAlbum().apply { setAlbumId(albumId); setTrackId(trackId) }
        assertEquals(album(1, 2), album(1, 2))
        // The exact hash value is fixed here, so any change to SearchAlbum's hash formula fails
        // this test.
        assertEquals(33, album(1, 2).hashCode())
        assertNotEquals(album(1, 2), album(2, 1))
    }

    @Test
    fun ssoAuthInfoSurvivesParcel() {
        val info = SsoAuthInfo().apply {
            setOpenId("o"); setAccessToken("a"); setRefreshToken("r"); setNickname("n")
            setAvatarUrl("u"); setPhone("p"); setEmail(null); setSessionId("s")
        }
        val parcel = Parcel.obtain()
        info.writeToParcel(parcel, 0)
        // The position must return to 0 before reading, or createFromParcel would start past the
        // written data.
        parcel.setDataPosition(0)
        val copy = SsoAuthInfo.CREATOR.createFromParcel(parcel)
        parcel.recycle()

        val again = Parcel.obtain()
        copy.writeToParcel(again, 0)
        again.setDataPosition(0)
        // Writing the copy out again and reading eight strings in turn checks both the field order
        // and that the null email stays null.
        assertEquals(listOf("o", "a", "r", "n", "u", "p", null, "s"), List(8) { again.readString() })
        again.recycle()
    }
}
