package com.weltatix.jike.business.me

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.weltatix.jike.business.user.ui.UserListActivity
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.testing.AppTest
import com.weltatix.jike.ui.activity.FullScreenFragmentActivity
import io.belvinor.jellow.R
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class ProfileTest : AppTest() {

    private fun texts(v: View): List<String> = when {
        v.visibility != View.VISIBLE -> emptyList()
        v is TextView -> listOf(v.text.toString())
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /** A user's personal page as Navigator opens it (from an avatar, a mention...). */
    private fun openProfile(username: String): Activity {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        Navigator.openProfile(host, screenName = username)
        return Robolectric.buildActivity(FullScreenFragmentActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
    }

    @Test
    fun otherUsersPageFollows() {
        val me = loginAs("Ann")
        val bob = server.state.addUser("Bob")
        bob.bio = "hello from bob"
        val page = openProfile(bob.username)
        waitFor { texts(page.window.decorView).containsAll(listOf("Bob", "hello from bob")) }
        page.findViewById<View>(R.id.follow).findViewById<View>(R.id.layFollow).performClick()
        waitFor { server.state.isFollowing(me.username, bob.username) }
    }

    @Test
    fun ownPageListsFollowers() {
        val me = loginAs("Cleo")
        val dan = server.state.addUser("Dan")
        server.state.follow(dan.username, me.username, true)
        val page = openProfile(me.username)
        waitFor { "1 被关注" in texts(page.window.decorView) }
        page.findViewById<View>(R.id.tv_followed).performClick()
        val list = Robolectric.buildActivity(UserListActivity::class.java, shadowOf(page).nextStartedActivity).setup().get()
        waitFor { "Dan" in texts(list.window.decorView) }
    }

    @Test
    fun followRefusedByServerLeavesStateUnchanged() {
        val me = loginAs("Kim")
        val lee = server.state.addUser("Lee")
        // Lee blocked Kim: the server refuses the follow
        com.weltatix.jike.apiserver.routes.PeopleRoutes.peopleState(server.state).blocks.getOrPut(lee.username) { LinkedHashSet() } += me.username
        val page = openProfile(lee.username)
        waitFor { "Lee" in texts(page.window.decorView) }
        val button = page.findViewById<View>(R.id.follow)
        button.findViewById<View>(R.id.layFollow).performClick()
        waitFor { button.findViewById<View>(R.id.layFollow).isEnabled }
        org.junit.Assert.assertFalse(server.state.isFollowing(me.username, lee.username))
        org.junit.Assert.assertEquals(View.VISIBLE, button.visibility)
        org.junit.Assert.assertNotEquals("已关注", button.findViewById<TextView>(R.id.tvFollow).text.toString())
    }
}
