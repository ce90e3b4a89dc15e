/*
 * Robolectric tests that put posts, users, banners and configs into the test server's state, open
 * feed screens the way Navigator opens them, then wait until the server's data shows on screen or
 * a tap changes the server's state. Most tests host a list fragment through listOf, which returns
 * its LoadMoreRecyclerView, then read the adapter's items or search the view tree with find,
 * textView and cardOf. inView and top compare window coordinates and scroll a list 40 pixels per
 * try until a target fits wholly inside it. Controllers added to controllers are torn down after
 * every test.
 */
package com.weltatix.jike.business.feed

import android.app.Activity
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import com.weltatix.jike.business.comment.ui.CommentLaunchParams
import com.weltatix.jike.business.comment.ui.MessageActivity
import android.view.View
import android.widget.EditText
import com.weltatix.jike.business.personalupdate.create.ui.RepostMessageActivity
import io.belvinor.jellow.R
import com.weltatix.jike.business.collect.CollectHelper
import com.weltatix.jike.business.collect.CollectListFragment
import com.weltatix.jike.business.feed.ui.SubscribeFeedFragment
import com.weltatix.jike.business.feed.ui.RecommendFeedFragment
import com.weltatix.jike.data.server.meta.type.message.Question
import com.weltatix.jike.business.login.ui.MenuFragment
import com.weltatix.jike.business.personalupdate.ui.PeepPostActivity
import com.weltatix.jike.apiserver.routes.FeedPostRoutes
import com.weltatix.jike.apiserver.routes.FeedRoutes
import com.weltatix.jike.data.server.meta.recommend.item.RecommendUserCard
import com.weltatix.jike.view.widget.FollowButton
import org.robolectric.shadows.ShadowDialog
import com.weltatix.jike.business.personalupdate.ui.PersonalUpdateFragment
import com.weltatix.jike.business.personalupdate.ui.PopularPersonalUpdateActivity
import com.weltatix.jike.data.server.meta.type.message.OriginalPost
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.model.api.MessageApi
import com.weltatix.jike.testing.AppTest
import com.weltatix.jike.ui.activity.RgFragHubActivity
import com.weltatix.jike.ui.fragment.RgListFragment
import com.weltatix.jike.view.LoadMoreRecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.TransitionDrawable
import android.view.ViewGroup
import android.widget.ImageView
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO
import org.junit.After
import org.junit.Test
import com.weltatix.jike.apiserver.ServerState
import org.robolectric.android.controller.ActivityController
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import com.weltatix.jike.business.launch.ui.SplashActivity
import com.weltatix.jike.business.search.ui.SearchSingleModeActivity
import com.weltatix.jike.business.story.ui.StoryEditFragment
import com.weltatix.jike.core.util.PermissionUtil
import androidx.recyclerview.widget.RecyclerView

class FeedTest : AppTest() {

    /**
     * A getter, so each use asks Robolectric for the application of the test now running rather
     * than keeping one from an earlier test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun reportFromAPostsMenuReachesTheServer() {
        // The post belongs to a second user, "author", not to the logged-in user, so the message
        // page offers the report item of someone else's post.
        val me = loginAs()
        val post = server.state.addPost(server.state.addUser("author").username, "report me")
        // A bare activity serves only as the context Navigator starts from; its shadow then holds
        // the intent openCommentMessage started, which the next line builds into the real
        // MessageActivity.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        Navigator.openCommentMessage(host, CommentLaunchParams(post.id, "ORIGINAL_POST"))
        val screen = Robolectric.buildActivity(MessageActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        // The menu is clicked only once the post's text is shown, so the page has loaded the post
        // the report refers to.
        waitFor { "report me" in shownTexts(screen.window.decorView) }
        // the menu of someone else's post: "report", then a reason
        shadowOf(screen).clickMenuItem(R.id.menu_report)
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.let { it.performItemClick(it, 1, 1) }
        // The reports list is taken once and then read only inside server.state.locked, as the
        // other reads of server collections in this test are.
        val reports = FeedPostRoutes.feedState(server.state).reports
        waitFor { server.state.locked { reports.any { it.reporter == me.username && it.targetId == post.id } } }
        // Position 1 of the reason list must be stored as category "Harassment", with the target
        // type given in CommentLaunchParams. This listOf takes strings, so it resolves to the
        // standard library function, not the private helper that takes an Intent.
        assertEquals(listOf("ORIGINAL_POST", "Harassment"), server.state.locked { reports.last().let { listOf(it.targetType, it.category) } })
    }

    /**
     * closeScreens pauses, stops and destroys only the controllers added here, in that order;
     * activities built without being added are left as they are.
     */
    private val controllers = ArrayList<ActivityController<*>>()

    /** Screens opened are closed: no late picture load runs into the next test. */
    @After
    fun closeScreens() = controllers.forEach { it.pause().stop().destroy() }

    /** The list of a fragment hosted the way Navigator hosts fragments, shown as its tab shows it. */
    private fun listOf(intent: Intent): LoadMoreRecyclerView<*> {
        // the window in front, as on a device: the cards in view count as seen
        val activity = Robolectric.buildActivity(RgFragHubActivity::class.java, intent).also { controllers += it }.setup().visible().windowFocusChanged(true).get()
        // first throws when the hub holds no RgListFragment, so an intent naming another kind of
        // fragment fails here.
        val fragment = activity.supportFragmentManager.fragments.first { it is RgListFragment<*> } as RgListFragment<*>
        // No pager hosts the fragment here, so the visible hint a pager would set is set directly.
        fragment.userVisibleHint = true  // as the main screen's pager shows its tab
        return fragment.recyclerView
    }

    /**
     * Depth-first: a view that is itself a LoadMoreRecyclerView is returned without searching
     * inside it, otherwise the first match among the children in child order, or null. Since the
     * search stops at the outer list, lists nested in its rows are reached by calling find on the
     * list's children, as the row-of-users tests do.
     */
    private fun find(view: android.view.View): LoadMoreRecyclerView<*>? = view as? LoadMoreRecyclerView<*>
            ?: (view as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }

    /**
     * buildFragmentIntent names SubscribeFeedFragment; listOf hosts it with the window focused so
     * its cards count as seen.
     */
    private fun followingFeed() = listOf(Navigator.buildFragmentIntent(app, SubscribeFeedFragment::class.java))

    @Test
    fun followingFeedLoadsAndPages() {
        val me = loginAs()
        // 25 posts, so the first page of 20 cannot hold them all and loadMore has a second page of
        // 5.
        repeat(25) { server.state.addPost(me.username, "post $it") }
        val list = followingFeed()
        waitFor { list.adapter.dataCount() == 20 }
        list.loadMore()
        waitFor { list.adapter.dataCount() == 25 }
        // Index 24 holding "post 0", the first post added, shows the feed orders newest first
        // across both pages.
        assertEquals("post 0", (list.adapter.getItem(24) as OriginalPost).content)

        // a refresh starts again from the first page, the newest post on top
        server.state.addPost(me.username, "fresh")
        // 26 posts now exist, yet the count must fall back to 20 with "fresh" on top, so refresh
        // replaces the items with the first page instead of adding to them.
        list.refresh()
        waitFor { list.adapter.dataCount() == 20 && (list.adapter.getItem(0) as OriginalPost).content == "fresh" }
    }

    /** Whether an image view [id] under [view] shows a picture that came: a bitmap (faded in), not its placeholder. */
    private fun loaded(view: View, id: Int): Boolean = if (view.id == id && view is ImageView) view.drawable.let { (it as? TransitionDrawable)?.getDrawable(1) ?: it } is BitmapDrawable
            else (view as? ViewGroup)?.let { g -> (0 until g.childCount).any { loaded(g.getChildAt(it), id) } } == true

    @Test
    fun postsPictureAndAvatarLoadInTheFeedAndOnItsPage() {
        val me = loginAs()
        // A 60 by 40 PNG encoded in memory with ImageIO; its size matches the width and height
        // given to the Picture below.
        val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()
        // The bytes are stored under "cat", the name the picture URL ends with after /files/.
        server.state.locked { FeedPostRoutes.feedState(this).uploads["cat"] = png }
        val post = server.state.addPost(me.username, "my cat", pictures = listOf(ServerState.Picture("${server.url}/files/cat", 60, 40, "png")))
        val feed = followingFeed()
        // Both the grid picture and the author's avatar must reach a bitmap; loaded accepts a
        // TransitionDrawable only when its second layer is a bitmap, so a placeholder alone does
        // not pass.
        waitFor { loaded(feed, R.id.civ_grid_pic) && loaded(feed, R.id.iv_avatar) }
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        Navigator.openCommentMessage(host, CommentLaunchParams(post.id, "ORIGINAL_POST"))
        // Added to controllers so the page is destroyed after the test and a picture still loading
        // for it does not finish during the next test.
        val page = Robolectric.buildActivity(MessageActivity::class.java, shadowOf(host).nextStartedActivity).also { controllers += it }.setup().visible().get()
        waitFor { loaded(page.window.decorView, R.id.civ_grid_pic) }
    }

    @Test
    fun followingUpdatesShowTheFollowedUsersPosts() {
        val me = loginAs()
        val friend = server.state.addUser("friend")
        // The follow is stored on the server only; the friend's post reaches this list through
        // that relation, not through the user's own posts.
        server.state.follow(me.username, friend.username, true)
        server.state.addPost(friend.username, "from a friend")
        val list = listOf(Navigator.buildFragmentIntent(app, PersonalUpdateFragment::class.java))
        waitFor { list.adapter.items.any { (it as? OriginalPost)?.content == "from a friend" } }
    }

    @Test
    fun postOfTheFeedIsLikedCollectedAndUncollected() {
        val me = loginAs()
        val post = server.state.addPost(me.username, "keep me")
        val feed = followingFeed()
        waitFor { feed.adapter.dataCount() == 1 }
        // The adapter's own object is kept, so the collected flag checked below is read on the
        // same instance CollectHelper is given.
        val message = feed.adapter.getItem(0) as OriginalPost

        // what the card's like action requests (MessageCard → LikeActionHandler)
        MessageApi.likeMessage(message.id, message.type, "NEWS_FEED", true).subscribe()
        // likedBy is read on the server's post, so this waits for the like request itself, not for
        // any change on a card.
        waitFor { me.username in post.likedBy }

        // the card menu's collect item
        CollectHelper.toggleCollect(message, null, null, this)
        // Both the client's flag and the server's collectedBy are checked, so a toggle that
        // changed only one side fails.
        waitFor { message.collected }
        assertTrue(me.username in post.collectedBy)
        Navigator.openCollectList(app)
        // openCollectList starts its screen from the application, so the intent is read from the
        // application's shadow and hosted through listOf like any list fragment.
        val collects = listOf(shadowOf(app).nextStartedActivity)
        waitFor { collects.adapter.dataCount() == 1 }
        assertEquals(post.id, (collects.adapter.getItem(0) as OriginalPost).id)

        // A second toggle on the same message, now collected, must undo the collect on both sides.
        CollectHelper.toggleCollect(message, null, null, this)
        waitFor { !message.collected }
        assertFalse(me.username in post.collectedBy)
    }

    @Test
    fun postOfTheFeedIsReposted() {
        val me = loginAs()
        val post = server.state.addPost(me.username, "worth sharing")
        val feed = followingFeed()
        waitFor { feed.adapter.dataCount() == 1 }
        Navigator.openRepostMessage(app, feed.adapter.getItem(0) as OriginalPost)
        // The repost screen gets the message through the intent Navigator started from the
        // application.
        val repost = Robolectric.buildActivity(RepostMessageActivity::class.java, shadowOf(app).nextStartedActivity).setup().visible().get()
        repost.findViewById<EditText>(R.id.et_input).setText("look")
        repost.findViewById<View>(R.id.tv_send).performClick()
        // The repost is matched by repostOf and its text; the original's repostCount must then be
        // exactly 1.
        waitFor { server.state.locked { posts.values.any { it.repostOf == post.id && it.content == "look" } } }
        assertEquals(1, post.repostCount)
    }

    @Test
    fun popularUpdatesLoad() {
        val me = loginAs()
        // 10,000 likes from the names fan1 to fan10000 are added to the post's likedBy before the
        // popular list is requested.
        server.state.addPost(me.username, "popular one").likedBy += (1..10_000).map { "fan$it" }
        val activity = Robolectric.buildActivity(PopularPersonalUpdateActivity::class.java).setup().visible().get()
        // find gives the first LoadMoreRecyclerView in the window; the !! fails the test if the
        // screen holds none.
        val list = find(activity.window.decorView)!!
        waitFor { list.adapter.dataCount() > 0 }
        assertEquals("popular one", (list.adapter.getItem(0) as OriginalPost).content)
    }

    @Test
    fun postsShownInTheFeedAreMarkedRead() {
        val me = loginAs()
        val post = server.state.addPost(me.username, "read me")
        val list = followingFeed()
        // The card must be listed first; the next wait then needs the server to have received the
        // post's id among the user's read items.
        waitFor { list.adapter.dataCount() == 1 }
        // a card in view for the read threshold is marked read, in the next batch
        waitFor { post.id in server.state.locked { FeedRoutes.feedState(this).readItems[me.username].orEmpty() } }
    }

    @Test
    fun recommendedFeedShowsEveryonesPosts() {
        loginAs()
        // The stranger is not followed, so the post can reach this list only as a recommendation.
        val stranger = server.state.addUser("stranger")
        server.state.addPost(stranger.username, "from afar")
        val list = listOf(Navigator.buildFragmentIntent(app, RecommendFeedFragment::class.java))
        waitFor { list.adapter.items.any { (it as? OriginalPost)?.content == "from afar" } }
    }

    @Test
    fun aQuestionRowOfTheRecommendedFeedIsLiked() {
        val me = loginAs()
        // addQuestion stores a question by "Bo" under the new topic "bees"; q is the server's own
        // object, whose likedBy is checked at the end.
        val q = FeedPostRoutes.addQuestion(server.state, server.state.addUser("Bo").username, server.state.addTopic("bees").id, "Why do bees buzz?")
        val list = listOf(Navigator.buildFragmentIntent(app, RecommendFeedFragment::class.java))
        // the question shows in its message row, whose like reaches the server
        val at = { list.adapter.items.indexOfFirst { (it as? Question)?.id == q.id } }
        // at() looks the question up again on each try, since items keep arriving while the list
        // loads; the wait ends only when it is found and its row is bound, as
        // findViewHolderForAdapterPosition gives null for rows not laid out.
        waitFor { at() >= 0 && list.findViewHolderForAdapterPosition(at()) != null }
        // inView scrolls until the like icon lies wholly inside the list before it is touched.
        touch(inView(list) { list.findViewHolderForAdapterPosition(at())?.itemView?.findViewById(R.id.iv_like) })
        waitFor { me.username in q.likedBy }
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun aPopularPostsAuthorOpensItsPageAndItsMoreMenuCollectsIt() {
        val me = loginAs()
        val post = server.state.addPost(server.state.addUser("Ann").username, "pick me")
        // no screen of the app opens the popular updates: they are opened as their intent asks
        val screen = open(Intent(app, PopularPersonalUpdateActivity::class.java))
        val list = find(screen.window.decorView)!!
        // cardOf climbs from the text's view to the view whose parent is a RecyclerView, the card
        // row; inView scrolls until that row fits in the list.
        val card = inView(list) { cardOf(list, "pick me") }
        // The author area must start MessageActivity; the intent is only read from the shadow and
        // compared by class name, not built.
        touch(card.findViewById(R.id.lay_user_info))
        val page = shadowOf(screen).nextStartedActivity
        assertEquals(MessageActivity::class.java.name, page?.component?.className)
        // The same card's more icon opens a dialog; tapInDialog picks its collect entry by text,
        // and the server's collectedBy must then hold the user.
        touch(card.findViewById(R.id.iv_more))
        tapInDialog("加入收藏")
        waitFor { me.username in post.collectedBy }
    }

    @Test
    fun peepPostShowsTheOtherUsersPosts() {
        loginAs()
        val bob = server.state.addUser("Bob")
        server.state.addPost(bob.username, "peek at me")
        // no screen of the app opens it: it is opened as its intent asks, with the user's id
        val intent = Intent(app, PeepPostActivity::class.java).putExtra("id", bob.username)
        // The user's username goes in the "id" extra; the page must then list Bob's post and show
        // his name.
        val activity = Robolectric.buildActivity(PeepPostActivity::class.java, intent).setup().visible().get()
        val list = find(activity.window.decorView)!!
        waitFor { list.adapter.items.any { (it as? OriginalPost)?.content == "peek at me" } }
        waitFor { "Bob" in shownTexts(activity.window.decorView) }
    }

    @Test
    fun shareEntryOfAPostCopiesItsLink() {
        val me = loginAs()
        val post = server.state.addPost(me.username, "pass it on")
        val feed = followingFeed()
        waitFor { feed.adapter.dataCount() == 1 }
        // A separate hub activity hosts the share dialog; ShadowDialog then gives the latest
        // dialog shown.
        val activity = Robolectric.buildActivity(RgFragHubActivity::class.java).setup().visible().get()
        Navigator.shareMessage(activity, feed.adapter.getItem(0) as OriginalPost)
        val dialog = ShadowDialog.getLatestDialog()
        waitFor { "复制链接" in shownTexts(dialog.window!!.decorView) }
        // textView finds the label; the label need not handle clicks, so the loop climbs parents
        // to the first view with a click listener, the entry as a whole.
        var entry: View = textView(dialog.window!!.decorView, "复制链接")!!
        while (!entry.hasOnClickListeners()) entry = entry.parent as View
        entry.performClick()
        // A condition that is already true gives the looper a turn, so work the click posted runs
        // before the clipboard is read.
        waitFor { true }
        val clip = (app.getSystemService(android.content.Context.CLIPBOARD_SERVICE) as android.content.ClipboardManager).primaryClip!!
        // Only the first clip item is checked, and it must contain the post's id.
        assertTrue(clip.getItemAt(0).text.contains(post.id))
    }

    /**
     * Depth-first search for a TextView whose text equals the given text exactly; the first match
     * in child order wins, null if none.
     */
    private fun textView(view: View, text: String): View? = if (view is android.widget.TextView && view.text.toString() == text) view
            else (view as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { textView(g.getChildAt(it), text) } }

    /**
     * The main screen of a logged-in user, with the banner "Lantern walk tonight" (a wide picture)
     * atop its following updates: the banner's row, scrolled into view.
     */
    private fun lanternBanner(): Triple<ServerState.User, FeedPostRoutes.Banner, View> {
        val me = loginAs()
        // A 345 by 100 PNG, about 3.45 times as wide as high, so the picture test can require a
        // width above three times the height.
        val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(345, 100, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()
        // Existing banners are cleared so this banner is the only one, and its picture bytes are
        // stored under "lantern", the name its picture URL ends with.
        val banner = server.state.locked {
            FeedPostRoutes.feedState(this).run { banners.clear(); uploads["lantern"] = png }
            // The banner links to /pages/lantern on the test server, which the touch test looks
            // for in the started intent.
            FeedPostRoutes.addBanner(this, "Lantern walk tonight", "${server.url}/pages/lantern", "${server.url}/files/lantern")
        }
        val main = mainScreen()
        // The row is the parent of the first view with id lay_gradual anywhere in the window, and
        // inView scrolls the main list until that row fits wholly in it.
        val row = inView(find(main.window.decorView)!!) { main.window.decorView.tree().firstOrNull { it.id == R.id.lay_gradual }?.parent as View? }
        return Triple(me, banner, row)
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun aBannerAtopTheFollowingUpdatesShowsItsPictureAndATouchOpensItsPage() {
        val (_, _, row) = lanternBanner()
        // the picture fills the row at a banner's size, wide and low
        waitFor { loaded(row, R.id.iv_banner) }
        val picture = row.findViewById<View>(R.id.iv_banner)
        // The picture must span at least three quarters of the screen width and be more than three
        // times as wide as high; on a 360dp-wide screen that is at least 270dp.
        assertTrue(picture.width >= row.rootView.width * 3 / 4 && picture.width > 3 * picture.height)
        touch(row.findViewById(R.id.lay_gradual))
        // The started intent is turned into a URI string and decoded before the page path is
        // looked for; peek leaves the intent in place between tries.
        waitFor { shadowOf(app).peekNextStartedActivity()?.let { android.net.Uri.decode(it.toUri(0)) }?.contains("/pages/lantern") == true }
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun aBannersCloseOnThePicturesCornerAsksThenRemovesItAndTellsTheServer() {
        val (me, banner, row) = lanternBanner()
        val close = row.findViewById<View>(R.id.iv_close)
        // Top-right corner, as checked next: the close ends no further right than the picture,
        // starts past half its width and starts above half its height.
        val picture = row.findViewById<View>(R.id.iv_banner)
        // the close lies on the picture, in its top right corner
        assertTrue(close.isShown && close.right <= picture.right && close.left > picture.width / 2 && close.top < picture.height / 2)
        touch(close)
        tapInDialog("确认")
        // Removing asks first; after the confirm entry, the banner's id must be in the user's
        // hidden list on the server and the row no longer shown.
        waitFor { banner.id in server.state.locked { FeedPostRoutes.feedState(this).hidden[me.username].orEmpty() } }
        waitFor { !row.isShown }
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun rowOfUsersToFollowPagesAndFollowsFromACard() {
        val me = loginAs()
        // 21 users, one more than the first page of 20 the row is checked for, so loadMore has
        // more to bring.
        repeat(21) { server.state.addUser("to follow $it") }
        val list = listOf(Navigator.buildFragmentIntent(app, PersonalUpdateFragment::class.java))
        // the row, shown below the list's header (scrolled to), with its first page
        var found: LoadMoreRecyclerView<*>? = null
        waitFor {
            // Each child of the feed is searched for a nested list holding a RecommendUserCard;
            // while none is bound, the feed scrolls 40 pixels and the block returns false so
            // waitFor tries again.
            found = (0 until list.childCount).mapNotNull { find(list.getChildAt(it)) }.firstOrNull { r -> r.adapter.items.any { it is RecommendUserCard } }
            found != null || run { list.scrollBy(0, 40); false }
        }
        val row = found!!
        // its next page, as it scrolls to its end
        waitFor { row.adapter.dataCount() >= 20 }
        row.loadMore()
        waitFor { row.adapter.dataCount() > 20 }
        // a card's follow reaches the server, and its button changes
        val user = (row.adapter.getItem(0) as RecommendUserCard).user!!
        waitFor { row.findViewHolderForAdapterPosition(0) != null }
        val button = row.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<FollowButton>(R.id.btn_follow)
        // The label before the tap is kept so the test expects a changed label, not a given one;
        // inView scrolls the outer feed, not the row, until the button fits inside it.
        val before = button.text
        touch(inView(list) { button })
        waitFor { server.state.isFollowing(me.username, user.username) && button.text != before }
    }

    /** The row of users to follow in the following updates, scrolled to. */
    private fun rowOfUsers(list: LoadMoreRecyclerView<*>): LoadMoreRecyclerView<*> = inView(list) {
        (0 until list.childCount).mapNotNull { find(list.getChildAt(it)) }.firstOrNull { r -> r.adapter.items.any { it is RecommendUserCard } }
    } as LoadMoreRecyclerView<*>

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun aUserCardsCloseTakesItOutOfTheRow() {
        val me = loginAs()
        // Two users, so one card can be closed while the other stays.
        repeat(2) { server.state.addUser("to follow $it") }
        val row = rowOfUsers(listOf(Navigator.buildFragmentIntent(app, PersonalUpdateFragment::class.java)))
        waitFor { row.findViewHolderForAdapterPosition(1) != null }
        // The ids of the first two cards: the first is closed, and the second must then be first
        // in the row.
        val (closed, kept) = (0..1).map { (row.adapter.getItem(it) as RecommendUserCard).user!!.id }
        touch(row.findViewHolderForAdapterPosition(0)!!.itemView.findViewById(R.id.iv_close))
        // The closed user's id goes to the same per-user hidden map the banner close uses.
        waitFor { closed in server.state.locked { FeedPostRoutes.feedState(this).hidden[me.username].orEmpty() } }
        val shown = row.adapter.items.map { (it as RecommendUserCard).user!!.id }
        assertFalse(closed in shown)
        assertEquals(kept, shown.first())
    }

    /** The main screen as the app opens it for a logged-in user, once its feed shows [text], if given. */
    private fun mainScreen(text: String? = null): Activity {
        open(Intent(app, SplashActivity::class.java))
        // screens.last() is the splash here; it finishing is taken as the sign that it started the
        // next screen, which openStarted then gives.
        waitFor { screens.last().get().isFinishing }
        val main = openStarted()
        text?.let { waitFor { it in shownTexts(main.window.decorView) } }
        return main
    }

    /**
     * The view's y position in its window from getLocationInWindow; the x value is dropped.
     */
    private fun top(view: View) = IntArray(2).also { view.getLocationInWindow(it) }[1]

    /** Runs the looper, scrolling [list] down, until the view that [find] gives lies wholly in the list's frame. */
    private fun inView(list: RecyclerView, find: () -> View?): View {
        var view: View? = null
        waitFor {
            view = find()
            // A view counts as in view when shown, its top not above the list's top and its bottom
            // not below the list's bottom; for a list at y 100 with height 500, a view at y 560
            // and 60 high ends at 620, past 600, so the list scrolls 40 and the check runs again.
            view?.let { it.isShown && top(it) >= top(list) && top(it) + it.height <= top(list) + list.height } == true || run { list.scrollBy(0, 40); false }
        }
        // waitFor returns only after the check passed, so view is not null here.
        return view!!
    }

    /** The feed card (a list row) that shows [text]. */
    private fun cardOf(view: View, text: String): View? =
            generateSequence(textView(view, text)) { it.parent as? View }.firstOrNull { it.parent is RecyclerView }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun theFollowingFeedShowsItsBarAndPostsAndItsSearchAndCameraOpen() {
        val me = loginAs()
        server.state.addPost(me.username, "first of the feed")
        val main = mainScreen("first of the feed")
        // the bar on top, the first post in view below it
        val bar = main.findViewById<View>(R.id.lay_app_bar)
        val post = textView(main.window.decorView, "first of the feed")!!
        // The bar starts at the window's top; the post starts no higher than the bar's height and
        // ends within the window.
        assertTrue(top(bar) == 0 && top(post) >= bar.height && top(post) + post.height <= main.window.decorView.height)
        // search opens each time, also once the main screen was covered and came back
        repeat(2) {
            // Run twice: after back, the main screen must be the last screen again and its search
            // must still open.
            touch(main.findViewById(R.id.iv_search))
            val search = openStarted()
            assertEquals(SearchSingleModeActivity::class.java, search.javaClass)
            back()
            assertTrue(screens.last().get() === main)
            // a person taps again later than the app's double-tap guard (400 ms) allows
            Thread.sleep(400)
        }
        // Camera and storage permissions are granted first, so the camera tap goes on to the story
        // editor.
        shadowOf(app).grantPermissions(*PermissionUtil.cameraStoragePermissions)
        touch(main.findViewById(R.id.iv_camera))
        // The camera opens a hub activity whose "fragment_hub" extra names StoryEditFragment; peek
        // leaves the intent in place between tries.
        waitFor { shadowOf(main).peekNextStartedActivity()?.getSerializableExtra("fragment_hub") == StoryEditFragment::class.java }
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun aPostsCommentOpensItsPageWithTheBarAboveThePost() {
        val me = loginAs()
        server.state.addPost(me.username, "open my page")
        val main = mainScreen("open my page")
        // The comment icon of the card showing the text, scrolled into the main list's frame
        // before it is touched.
        touch(inView(find(main.window.decorView)!!) { cardOf(main.window.decorView, "open my page")?.findViewById(R.id.tvComment) })
        // The cast fails the test if the comment opens any screen other than MessageActivity.
        val page = openStarted() as MessageActivity
        waitFor { "open my page" in shownTexts(page.window.decorView) }
        val bar = page.findViewById<View>(R.id.toolbar)
        // The toolbar starts at the window's top and the post's text starts below the toolbar's
        // height.
        assertTrue(top(bar) == 0 && top(textView(page.window.decorView, "open my page")!!) >= bar.height)
    }

    @Test
    fun dynamicEntriesShowInTheMenu() {
        loginAs()
        server.state.locked {
            // A pageMeEntries config with one entry; the menu fragment must show that entry's
            // text.
            configs["pageMeEntries"] = mapOf("entries" to listOf(mapOf("id" to "checkin", "text" to "Daily check-in", "url" to "https://example.com/checkin", "icon" to "")))
        }
        val activity = Robolectric.buildActivity(RgFragHubActivity::class.java, Navigator.buildFragmentIntent(app, MenuFragment::class.java)).setup().visible().get()
        waitFor { "Daily check-in" in shownTexts(activity.window.decorView) }
    }
}
