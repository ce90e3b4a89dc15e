/*
 * Checks a user's profile page and the user lists around it against the test server. It covers
 * following from the page, the avatar picture, the own tab's follower count and list, a follow
 * refused because of a block, and the more menu's unfollow, block and unblock items. It also
 * covers the find-users and likers lists. Each test logs in, puts users and follow or block
 * relations in server.state, opens the screen through Navigator, acts on it by touch or by a popup
 * menu item, then waits until the server state shows the result. Blocks are read straight from
 * PeopleRoutes' map, keyed by the blocking user's name.
 */
package com.weltatix.jike.business.me

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.weltatix.jike.business.launch.ui.SplashActivity
import com.weltatix.jike.business.picture.ui.AvatarPictureActivity
import com.weltatix.jike.business.user.ui.UserListActivity
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.network.ApiPaths
import com.weltatix.jike.ui.activity.RgFragHubActivity
import com.weltatix.jike.testing.AppTest
import io.belvinor.jellow.R
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@Config(qualifiers = "w360dp-h640dp")
class ProfileTest : AppTest() {

    /** A user's personal page as Navigator opens it (from an avatar, a mention...). */
    private fun openProfile(username: String): Activity {
        // A host activity is opened for Navigator to start from, and openStarted opens the profile
        // it started.
        val host = open(Intent(RuntimeEnvironment.getApplication(), Activity::class.java))
        Navigator.openProfile(host, screenName = username)
        return openStarted()
    }

    @Test
    fun otherUsersPageFollows() {
        val me = loginAs("Ann")
        val bob = server.state.addUser("Bob")
        // The bio is set on the server's user before the page opens, so it arrives with the
        // profile.
        bob.bio = "hello from bob"
        val page = openProfile(bob.username)
        waitFor { shownTexts(page.window.decorView).containsAll(listOf("Bob", "hello from bob")) }
        touch(page.findViewById<View>(R.id.follow).findViewById(R.id.layFollow))
        // Success is judged by the server's follow record, not by the button's label.
        waitFor { server.state.isFollowing(me.username, bob.username) }
    }

    @Test
    fun avatarOfAUserWithoutOwnAvatarOpensThePicture() {
        loginAs("Val")
        val wes = server.state.addUser("Wes")
        val page = openProfile(wes.username)
        waitFor { "Wes" in shownTexts(page.window.decorView) }
        // the avatar shows through the snake's top image, which stands over the header's avatar
        val snake = page.findViewById<ViewGroup>(R.id.lay_snake)
        // Picks the last child of the snake layout that has a click listener; last throws
        // NoSuchElementException if none has one.
        touch((0 until snake.childCount).map { snake.getChildAt(it) }.last { it.hasOnClickListeners() })
        val avatar = openStarted()
        org.junit.Assert.assertEquals(AvatarPictureActivity::class.java, avatar.javaClass)
        // lay_like turning visible shows that the picture page has loaded.
        waitFor { avatar.findViewById<View>(R.id.lay_like).visibility == View.VISIBLE }
    }

    @Test
    fun meTabShowsNoFollowPanelAndListsFollowers() {
        val me = loginAs("Cleo")
        val dan = server.state.addUser("Dan")
        // follow(dan, me) makes Dan a follower of Cleo.
        server.state.follow(dan.username, me.username, true)
        // The main screen is reached through the splash screen. The splash finishes after starting
        // it, and openStarted then opens it.
        open(Intent(RuntimeEnvironment.getApplication(), SplashActivity::class.java))
        waitFor { screens.last().get().isFinishing }
        val main = openStarted()
        touch(main.findViewById(R.id.tabPersonal))
        // The follower count text for one follower must show.
        waitFor { "1 被关注" in shownTexts(main.window.decorView) }
        // On one's own tab the follow view is not shown.
        org.junit.Assert.assertFalse(main.findViewById<View>(R.id.follow).isShown)
        touch(main.findViewById(R.id.tv_followed))
        val list = openStarted()
        org.junit.Assert.assertEquals(UserListActivity::class.java, list.javaClass)
        waitFor { "Dan" in shownTexts(list.window.decorView) }
    }

    @Test
    fun followRefusedByServerLeavesStateUnchanged() {
        val me = loginAs("Kim")
        val lee = server.state.addUser("Lee")
        // Lee blocked Kim: the server refuses the follow
        com.weltatix.jike.apiserver.routes.PeopleRoutes.peopleState(server.state).blocks.getOrPut(lee.username) { LinkedHashSet() } += me.username
        val page = openProfile(lee.username)
        waitFor { "Lee" in shownTexts(page.window.decorView) }
        val button = page.findViewById<View>(R.id.follow)
        touch(button.findViewById(R.id.layFollow))
        // The assertions below only run once the follow control is enabled.
        waitFor { button.findViewById<View>(R.id.layFollow).isEnabled }
        org.junit.Assert.assertFalse(server.state.isFollowing(me.username, lee.username))
        org.junit.Assert.assertEquals(View.VISIBLE, button.visibility)
        // assertNotEquals lets any label but "已关注" pass.
        org.junit.Assert.assertNotEquals("已关注", button.findViewById<TextView>(R.id.tvFollow).text.toString())
    }

    /** Taps the page's more button and picks [title] in the menu it pops up. */
    private fun pickInMoreMenu(page: Activity, title: String) {
        // iv_more is looked up inside the personal action bar, not across the whole page.
        val more = page.findViewById<View>(R.id.lay_personal_action_bar).findViewById<View>(R.id.iv_more)
        waitFor { more.visibility == View.VISIBLE }
        touch(more)
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // The menu is a popup window, taken from the application shadow's latest one.
        waitFor { app.latestPopupWindow?.isShowing == true }
        val list = app.latestPopupWindow.contentView.tree().filterIsInstance<ListView>().first()
        val items = (0 until list.adapter.count).map { list.adapter.getItem(it).toString() }
        // A missing title fails with the list of labels found. Item labels are the adapter items'
        // toString values.
        val index = items.indexOf(title).takeIf { it >= 0 } ?: throw AssertionError("no $title in $items")
        // Clicks with a null view, passing the index as both position and id.
        list.performItemClick(null, index, index.toLong())
    }

    @Test
    fun moreMenuUnfollows() {
        val me = loginAs("Mia")
        val ned = server.state.addUser("Ned")
        server.state.follow(me.username, ned.username, true)
        val page = openProfile(ned.username)
        pickInMoreMenu(page, "取消关注")
        // The unfollow is checked on the server's follow record.
        waitFor { !server.state.isFollowing(me.username, ned.username) }
        // the follow button comes back for the unfollowed user
        waitFor { page.findViewById<View>(R.id.follow).isShown }
    }

    @Test
    fun moreMenuBlocksOnlyAfterConfirmingAndEndsFollowsBothWays() {
        val me = loginAs("Ola")
        val pat = server.state.addUser("Pat")
        server.state.follow(me.username, pat.username, true)
        server.state.follow(pat.username, me.username, true)
        val page = openProfile(pat.username)
        pickInMoreMenu(page, "加入黑名单")
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        val blocks = com.weltatix.jike.apiserver.routes.PeopleRoutes.peopleState(server.state).blocks
        // Before confirming, the dialog alone has made no block: Ola has no entry in the map.
        org.junit.Assert.assertNull(blocks[me.username])
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // After the positive button, Pat is stored in Ola's block set; both follow directions are
        // then checked as ended.
        waitFor { blocks[me.username]?.contains(pat.username) == true }
        org.junit.Assert.assertFalse(server.state.isFollowing(me.username, pat.username))
        org.junit.Assert.assertFalse(server.state.isFollowing(pat.username, me.username))
    }

    @Test
    fun moreMenuOfAFollowedBlockedUserRemovesTheBlock() {
        val me = loginAs("Rae")
        val sam = server.state.addUser("Sam")
        // Rae blocked Sam once and follows Sam all the same
        val blocks = com.weltatix.jike.apiserver.routes.PeopleRoutes.peopleState(server.state).blocks
        // The block is added under the server's lock, as it is server state.
        server.state.locked { blocks.getOrPut(me.username) { LinkedHashSet() } += sam.username }
        server.state.follow(me.username, sam.username, true)
        val page = openProfile(sam.username)
        pickInMoreMenu(page, "移出黑名单")
        // != true also passes when Rae's entry has been removed altogether.
        waitFor { blocks[me.username]?.contains(sam.username) != true }
        // the item did not unfollow instead
        org.junit.Assert.assertTrue(server.state.isFollowing(me.username, sam.username))
    }

    @Test
    fun findUsersSuggestsUsersToFollow() {
        val me = loginAs("Quin")
        val rex = server.state.addUser("Rex Suggested")
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // as the feed's user recommendation card opens it
        Navigator.openFindUser(host)
        val page = Robolectric.buildActivity(RgFragHubActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        // Collects the children of every RecyclerView on the page and keeps those showing "Rex
        // Suggested". Each call builds the list anew, since the views change while the list loads.
        fun rows() = page.window.decorView.tree().filterIsInstance<androidx.recyclerview.widget.RecyclerView>()
                .flatMap { list -> (0 until list.childCount).map { list.getChildAt(it) } }.filter { "Rex Suggested" in shownTexts(it) }
        waitFor { rows().isNotEmpty() }
        val row = rows().first()
        // The follow button inside that row is touched, not a button elsewhere on the page.
        touch(row.findViewById(R.id.btn_follow))
        waitFor { server.state.isFollowing(me.username, rex.username) }
    }

    @Test
    fun likeUsersListShowsWhoLikedAPost() {
        val me = loginAs("Rae")
        val sam = server.state.addUser("Sam")
        val post = server.state.addPost(me.username, "sunset")
        // Sam's like goes straight into the post's likedBy set.
        server.state.locked { post.likedBy += sam.username }
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // as a like notification opens the list of its post's likers
        Navigator.openLikeUsers(host, ApiPaths.listLikedUsersPath("ORIGINAL_POST"), android.os.Bundle().apply { putString("id", post.id) })
        // The path built for ORIGINAL_POST and the post id in the bundle tell the list whose
        // likers to load. The started intent is built into UserListActivity.
        val list = Robolectric.buildActivity(UserListActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        waitFor { "Sam" in shownTexts(list.window.decorView) }
    }
}
