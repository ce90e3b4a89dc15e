/*
 * Checks a topic page's official-message cards against the test server: the comment preview under
 * a message, liking and collecting from the card, commenting from the message screen, and the
 * views that a card's topic entrance and a discover topic row bind. Each page is built with
 * Robolectric from the intent Navigator starts on a bare host activity. Rows are located by a
 * shown label and then climbed to their list item. Every test tears its pages down and then idles
 * the main looper for a second, so work queued on pause runs before the test ends.
 */
package com.weltatix.jike.business.main.ui.topicdetail

import android.app.Activity
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import butterknife.ButterKnife
import com.weltatix.jike.business.feed.ui.card.post.presenter.TopicEntrancePresenter
import com.weltatix.jike.business.comment.ui.MessageActivity
import com.weltatix.jike.business.main.ui.DiscoverTopicViewHolder
import com.weltatix.jike.business.main.ui.mytopics.MyTopicsActivity
import com.weltatix.jike.core.scaffold.adapter.ItemList
import com.weltatix.jike.data.server.meta.topic.Topic
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.testing.AppTest
import io.belvinor.jellow.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** A topic's official messages on its page, and the topic rows and entrances that bind to them. */
class TopicOfficialMessageTest : AppTest() {

    /** The list row of [page] that shows [text] (waits for it). */
    private fun rowOf(page: Activity, text: String): View {
        var label: View? = null
        // Searches the whole view tree for a shown TextView whose text is exactly this one. The
        // lambda both stores the label and returns whether it was found, so waitFor retries until
        // the list has loaded.
        waitFor { label = page.window.decorView.tree().firstOrNull { it is TextView && it.text.toString() == text && it.isShown }; label != null }
        // Climbs the parents from the label to the view whose parent is a RecyclerView, which is
        // the list item's root. first throws NoSuchElementException if the label is not inside a
        // list.
        return generateSequence(label) { it.parent as? View }.first { it.parent is RecyclerView }
    }

    /**
     * The host Activity is only something for Navigator to start from. Its started intent is read
     * back with shadowOf and replayed into a TopicActivity, and the controller is returned so
     * tests can pause, stop and destroy it.
     */
    private fun openTopic(topicId: String) = Robolectric.buildActivity(Activity::class.java).setup().get().let { host ->
        Navigator.openTopicById(host, topicId, "test")
        Robolectric.buildActivity(TopicActivity::class.java, shadowOf(host).nextStartedActivity).setup()
    }

    @Test
    fun topicPageShowsItsOfficialMessageWithItsComments() {
        loginAs("Ivy")
        val topic = server.state.addTopic("Tea")
        val message = server.state.addOfficialMessage(topic.id, "The spring harvest is in")
        // The comment's author is a separate user, Lu, and the comment targets the message with
        // type OFFICIAL_MESSAGE rather than a post.
        server.state.addComment(server.state.addUser("Lu").username, message.id, "OFFICIAL_MESSAGE", "first sip")
        val page = openTopic(topic.id)
        // The match only needs a text ending in the author and comment, so anything the row puts
        // before them still passes.
        waitFor { shownTexts(rowOf(page.get(), "The spring harvest is in")).any { it.endsWith("Lu: first sip") } }
        // The pause, stop and destroy calls run in the order a real screen goes through them.
        page.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))  // the read marks of the cards seen go out
    }

    @Test
    fun officialMessageRowIsLikedCollectedAndOpensForComments() {
        val me = loginAs("Ada")
        val message = server.state.addOfficialMessage(server.state.addTopic("Coffee").id, "New beans arrived")
        val page = openTopic(message.topicId!!)
        val row = rowOf(page.get(), "New beans arrived")
        row.findViewById<View>(R.id.iv_like).performClick()
        // The message's likedBy set on the server proves that the like reached it.
        waitFor { me.username in message.likedBy }
        // the card menu's collect item
        row.findViewById<View>(R.id.iv_more).performClick()
        tapInDialog("加入收藏")
        waitFor { me.username in message.collectedBy }

        // Tapping the row body, not one of its icons, starts the message screen. That screen is
        // built from the page's next started intent.
        row.performClick()
        val screen = Robolectric.buildActivity(MessageActivity::class.java, shadowOf(page.get()).nextStartedActivity).setup()
        // Waits until the input shows its hint before typing into it.
        waitFor { screen.get().layInput.hintText.isNotEmpty() }
        screen.get().layInput.setText("Smells great")
        screen.get().layInput.findViewById<View>(R.id.lay_send).performClick()
        // The comment must land on the message with target type OFFICIAL_MESSAGE, and must carry
        // the exact typed content.
        waitFor { server.state.commentsOf(message.id).any { it.content == "Smells great" && it.targetType == "OFFICIAL_MESSAGE" } }
        // The message screen goes down before the topic page that started it.
        screen.pause().stop().destroy()
        page.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    @Test
    fun discoverTopicRowAndAMessagesTopicEntranceBindTheirViews() {
        loginAs("Jun")
        val topic = server.state.addTopic("Origami", "paper folding")
        server.state.locked { topic.subscribers += (1..100).map { "fan$it" } }  // the first of the discover page's "推荐"
        server.state.addOfficialMessage(topic.id, "Fold a crane")
        // the topic entrance of a message card on the topic page
        val page = openTopic(topic.id)
        // ButterKnife binds a fresh TopicEntrancePresenter's fields to the card's view. The
        // assertion passes only if the card holds the view that tvTopicAction expects.
        val entrance = TopicEntrancePresenter().also { ButterKnife.bind(it, rowOf(page.get(), "Fold a crane")) }
        assertEquals(R.id.tv_topic_action, entrance.tvTopicAction.id)
        page.pause().stop().destroy()

        // a discover topic row on the discover page's list, bound to a topic of that list
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        Navigator.openMyTopics(host)
        val topics = Robolectric.buildActivity(MyTopicsActivity::class.java, shadowOf(host).nextStartedActivity).setup()
        // Setting the pager directly switches the tab with no tap, so no frame drawing is needed
        // here.
        topics.get().findViewById<ViewPager>(R.id.view_pager).currentItem = 1  // the "热门圈子" tab
        // The item root's parent is the RecyclerView, per rowOf, and its adapter is the ItemList
        // holding the loaded topics.
        val list = rowOf(topics.get(), "Origami").parent as RecyclerView
        val adapter = list.adapter as ItemList<*>
        // A new holder is inflated from the row layout with attachToRoot false, so it is not added
        // to the list. bindViews and bind then fill it.
        val holder = DiscoverTopicViewHolder(LayoutInflater.from(list.context).inflate(R.layout.list_item_search_topic_discover, list, false), adapter)
        holder.bindViews()
        // Items are filtered by type and id because the list may hold more than topics; first
        // throws if the topic is not listed.
        holder.bind(adapter.items.first { (it as? Topic)?.id == topic.id } as Topic, 0)
        assertEquals("paper folding", holder.itemView.findViewById<TextView>(R.id.tv_topic_intro).text.toString())
        // The badge view must be hidden for this topic.
        assertEquals(View.GONE, holder.itemView.findViewById<View>(R.id.lay_topic_badge).visibility)  // not published today
        topics.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))  // the read marks of the cards seen go out
    }
}
