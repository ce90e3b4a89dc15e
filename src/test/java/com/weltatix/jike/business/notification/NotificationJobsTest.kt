/*
 * Checks that two notification lists load a first page of 20 and fetch the rest once scrolled. My
 * notifications: 25 comments on one post load as 20, then 25. System notifications: 22 load as 20,
 * then 22.
 */
package com.weltatix.jike.business.notification

import android.app.Activity
import androidx.recyclerview.widget.RecyclerView
import com.weltatix.jike.apiserver.routes.ChatRoutes
import com.weltatix.jike.business.chat.ChatPartTest
import com.weltatix.jike.core.scaffold.adapter.BaseAdapter
import com.weltatix.jike.global.Navigator
import org.junit.Test
import org.robolectric.annotation.Config

@Config(qualifiers = "w360dp-h640dp")
class NotificationJobsTest : ChatPartTest() {

    /**
     * Counts the data items in the adapter of the screen's first RecyclerView, leaving out
     * anything else the list shows.
     */
    private fun Activity.loaded() = (views<RecyclerView>().first().adapter as BaseAdapter<*, *>).dataCount()

    /** Scrolls the list down, which asks for the next page. */
    private fun Activity.scrollDown() = views<RecyclerView>().first().scrollBy(0, 100_000)

    @Test
    fun myNotificationsLoadAndPage() {
        val me = loginAs()
        val post = state.addPost(me.username, "my post")
        // Each comment comes from a new user, so all 25 are separate notifications.
        repeat(25) { state.addComment(state.addUser("fan$it").username, post.id, "ORIGINAL_POST", "comment $it") }
        val screen = launch<Activity> { Navigator.openMyNotifications(it) }
        // The newest comment, number 24, must be on the first page.
        waitFor { screen.loaded() == 20 && screen.shows("comment 24") }
        screen.scrollDown()
        waitFor { screen.loaded() == 25 }
    }

    @Test
    fun systemNotificationsLoadAndPage() {
        val me = loginAs()
        repeat(22) { ChatRoutes.addSystemNotification(state, me.username, "title $it", "news $it") }
        val screen = launch<Activity> { Navigator.openNotifications(it) }
        waitFor { screen.loaded() == 20 }
        screen.scrollDown()
        waitFor { screen.loaded() == 22 }
    }
}
