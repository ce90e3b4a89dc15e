/*
 * Shows one user's stories as a pager, with a title bar, like, comment and more-menu controls, and
 * popups laid over the story. setupContent builds a StoryPagerPresenter whose loader fetches pages
 * through StoryPresenter. The first story's user on a loaded page feeds bindTitle, which wires the
 * comment, like and more buttons once, split by whether that user is the logged-in one. Each time
 * the pager reports a new current story, refreshStory rebinds the date card, counts, status and
 * comments and marks the story read. The comment and liked-user popups share one backdrop and
 * container, and dismissPopups closes whichever is open, including when finish is called.
 */
package com.weltatix.jike.business.story.ui

import android.animation.Animator
import android.annotation.SuppressLint
import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import com.airbnb.lottie.LottieAnimationView
import com.jakewharton.rxbinding2.internal.AnyToUnit
import com.jakewharton.rxbinding2.view.RxView
import com.weltatix.jike.business.comment.ui.embedded.CommentPresenter
import com.weltatix.jike.business.comment.ui.embedded.source.StoryCommentSource
import com.weltatix.jike.business.comment.ui.widget.CommentSlicer
import com.weltatix.jike.business.story.tag.StoryAddOrDeleteEvent
import com.weltatix.jike.business.story.ui.presenter.StoryListMarkReadPresenter
import com.weltatix.jike.business.story.ui.presenter.StoryPagerPresenter
import com.weltatix.jike.business.story.ui.presenter.StoryPresenter
import com.weltatix.jike.business.story.ui.presenter.StoryViewHelper
import com.weltatix.jike.business.user.popup.UserListPopupController
import com.weltatix.jike.core.ServiceHub
import android.animation.AnimatorListenerAdapter
import com.weltatix.jike.core.toast.DialogManager
import com.weltatix.jike.core.contract.PageTrack
import com.weltatix.jike.core.util.VibrateUtil
import com.weltatix.jike.data.server.meta.story.Story
import com.weltatix.jike.data.server.meta.user.User
import com.weltatix.jike.global.DcConfigManager
import com.weltatix.jike.global.FeedbackUrlBuilder
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.global.UserManager
import com.weltatix.jike.global.bus.EventBusHelper
import com.weltatix.jike.helper.StatusBarUtils
import com.weltatix.jike.helper.bindLifecycle
import com.weltatix.jike.model.api.MessageApi
import com.weltatix.jike.model.api.StoryApi
import com.weltatix.jike.ui.activity.ViewCacheActivity
import com.weltatix.jike.ui.image.AvatarLoader
import com.weltatix.jike.ui.image.AvatarOption
import com.weltatix.jike.view.widget.AvatarStackLayout
import com.weltatix.jike.view.widget.FavorView
import com.weltatix.jike.view.widget.dialog.MultiStepMenuDialog
import com.weltatix.jike.view.widget.multistep.StepItem
import com.weltatix.jike.widget.view.ViewDecorator
import com.weltatix.jike.widget.view.badge.BadgeImageView
import com.weltatix.jike.widget.view.slicetext.SliceTextView
import io.belvinor.android.sdk.attr.drawable
import io.belvinor.android.sdk.attr.stringArray
import io.belvinor.android.sdk.core.view.setDoubleClickListener
import io.belvinor.android.sdk.core.view.takeIfVisible
import io.reactivex.Observable
import org.greenrobot.eventbus.Subscribe
import java.util.Calendar
import io.belvinor.jellow.R

class StoryListActivity : ViewCacheActivity() {

    /**
     * Created in setupContent, so it is null before then; the story handlers reach it through safe
     * calls and do nothing while it is null.
     */
    private var listPresenter: StoryPagerPresenter? = null
    /**
     * Only one comment popup exists at a time: openCommentEditor releases any previous one before
     * building the next, and dismissPopups clears it in its finish callback.
     */
    private var commentPresenter: CommentPresenter? = null
    /**
     * Set when the liked-users popup opens and cleared in dismissPopups' callback; while it is
     * non-null, dismissPopups can report that popup as open.
     */
    private var userListPresenter: UserListPopupController? = null

    /**
     * checkIntent passes it the launch intent and returns its parseIntent result; it later decides
     * the user filter and performs the fetch and mark-read calls.
     */
    private val dataPresenter = StoryPresenter()
    /**
     * Given the new current story each time the pager changes page, through bindStory.
     */
    private val markReadPresenter = StoryListMarkReadPresenter(this)

    override fun getPageName(): String = "STORY_DETAIL"
    override fun getLayoutResId() = R.layout.activity_story_list

    override fun isStatusBarDarkText(): Boolean {
        return false
    }

    override fun checkIntent(intent: Intent): Boolean {
        return dataPresenter.parseIntent(intent)
    }

    override fun setupContent() {
        super.setupContent()

        // Story details stay hidden until the pager first reports a story change, when
        // refreshStory makes them visible.
        findViewById<Group>(R.id.groupStoryContent).visibility = View.INVISIBLE

        // Clicks go through onBackPressed rather than finish directly, so the activity's normal
        // back handling applies; bindLifecycle ties the subscription to the activity.
        RxView.clicks(findViewById<ImageView>(R.id.ivBack)).map(AnyToUnit).bindLifecycle(activity()).subscribe { onBackPressed() }
        Navigator.bindLongClickToMain(findViewById<ImageView>(R.id.ivBack)!!)

        // The create button takes clicks only when the list is filtered to one user; otherwise
        // takeIfVisible yields null and the chain stops without a subscription.
        findViewById<ImageView>(R.id.ivCreateStory)!!.takeIfVisible(true) { dataPresenter.isUserFiltered() }
            ?.let { RxView.clicks(it).map(AnyToUnit) }
            ?.bindLifecycle(activity())
            ?.subscribe {
                Navigator.requireLogin(this)
            }

        // Tapping the dim backdrop closes the open popup with animation.
        RxView.clicks(findViewById<FrameLayout>(R.id.layPopupBackground)).map(AnyToUnit).bindLifecycle(activity()).subscribe {
            dismissPopups(true)
        }

        // The loader receives the last loaded id for paging and returns the fetch Observable;
        // doOnNext peeks at each page to bind the title from its first story's user.
        listPresenter = StoryPagerPresenter(findViewById<FrameLayout>(R.id.layStoryListContainer), { lastId ->
            dataPresenter.fetchStories(lastId).doOnNext { response ->
                response.data.firstOrNull()?.user?.let {
                    bindTitle(it)
                }
            }
        }).apply {
            // Runs whenever the visible story changes: the views are rebound first, then the read
            // marker is pointed at the new current story.
            setOnStoryChangedListener {
                refreshStory()

                listPresenter?.currentStory?.let {
                    markReadPresenter.bindStory(it)
                }
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun bindTitle(user: User) {
        // The empty-title check makes this body run once; every later page also calls bindTitle,
        // and without the guard each page would add another set of click subscriptions and rebind
        // the action buttons.
        if (findViewById<TextView>(R.id.tvTitle).text.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tvTitle).text = user.screenName() + "的日记"
            AvatarLoader.loadAvatar(user, findViewById<BadgeImageView>(R.id.ivAvatar))

            // Whether the diary owner is the logged-in user; this single value chooses owner
            // controls or visitor controls for the comment, like and more buttons.
            val isMe = UserManager.getInstance().isCurrentUser(user)

            // Title and avatar taps open the owner's profile only for visitors; for the owner the
            // filter drops every tap.
            Observable.merge(
                RxView.clicks(findViewById<TextView>(R.id.tvTitle)).map(AnyToUnit),
                RxView.clicks(findViewById<BadgeImageView>(R.id.ivAvatar)).map(AnyToUnit)
            )
                .filter { isMe.not() }
                .bindLifecycle(activity())
                .subscribe { Navigator.openProfile(activity(), user) }

            bindCommentActions(isMe)
            bindLikeActions(isMe)
            bindMoreButton(isMe)
        }
    }

    private fun openCommentEditor(requestFocus: Boolean = false) {
        val userManager = UserManager.getInstance()
        // Guests get the login prompt instead of an editor.
        if (!userManager.isLoginUser) {
            Navigator.showLoginWindowFor(DcConfigManager.getManifest().base.loginToast.COMMENT_STORY)
            return
        }

        listPresenter?.currentStory?.let {
            // The older presenter is destroyed first so only one comment popup is attached to the
            // shared container.
            releaseCommentPresenter()
            findViewById<FrameLayout>(R.id.layPopupBackground).visibility = View.VISIBLE
            commentPresenter = CommentPresenter(findViewById<FrameLayout>(R.id.layPopupContainer),
                StoryCommentSource(it) {
                    refreshStory()
                }, "留言"
            ).also {
                it.show(requestFocus)
            }
        }
    }

    private fun bindCommentActions(isCurrentUser: Boolean) {
        // Only visitors get the add-comment field; it is given a rounded translucent background
        // and opens the editor with requestFocus set to true.
        val etComment = findViewById<TextView>(R.id.tvAddComment).takeIfVisible { !isCurrentUser }
        etComment?.let {
            ViewDecorator.newCornerFill(R.color.white_ar20)
                .setRadius(100f)
                .applyTo(it)

            RxView.clicks(it).map(AnyToUnit).bindLifecycle(this).subscribe { openCommentEditor(true) }
        }

        // Tapping the comment preview opens the editor without focus, but only when the current
        // story has attached comments, so an empty preview area does nothing.
        RxView.clicks(findViewById<View>(R.id.layStoryComments)).map(AnyToUnit).filter {
            val story = listPresenter?.currentStory
            return@filter story != null && !story.attachedComments.isNullOrEmpty()
        }.bindLifecycle(this).subscribe {
            openCommentEditor()
        }
    }

    private fun playLikeAnimation() {
        // The overlay is shown before playback and hidden again from onAnimationEnd.
        findViewById<ConstraintLayout>(R.id.layLike).let {
            it.visibility = View.VISIBLE
            findViewById<LottieAnimationView>(R.id.laLike)!!.addAnimatorListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    it.visibility = View.GONE
                }
            })
            findViewById<LottieAnimationView>(R.id.laLike).playAnimation()

            VibrateUtil.vibrateFeedback(it)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun bindLikeActions(isCurrentUser: Boolean) {
        // The owner cannot like their own story, so the heart icon beside the count is hidden.
        if (isCurrentUser) {
            findViewById<View>(R.id.ivLikeIcon).visibility = View.GONE
        }

        val likeIcon = drawable(R.drawable.ic_story_like)
        if (likeIcon != null) {
            val likeFlashingAnimIcon = drawable(R.drawable.ic_story_like_shining)
            if (likeFlashingAnimIcon != null) {
                // The shining frame is drawn at 80 percent opacity: 255 * 0.8 = 204.0, truncated
                // to alpha 204.
                likeFlashingAnimIcon.alpha = (255 * 0.8).toInt()
                // Icons are set only when both drawables load; if either is null, setAllIcons is
                // skipped.
                findViewById<FavorView>(R.id.ivStoryLike).setAllIcons(likeIcon, likeIcon, likeFlashingAnimIcon)
            }
        }

        // Three sources trigger a like: the button itself, the pager's double clicks and double
        // taps on the status bar, all merged into one handler. Only visitors get this, since for
        // the owner takeIfVisible yields null.
        findViewById<FavorView>(R.id.ivStoryLike).takeIfVisible { !isCurrentUser }?.let { favorView ->
            RxView.clicks(favorView).map(AnyToUnit)
                .mergeWith(listPresenter!!.doubleClicks)
                .mergeWith(Observable.create<Unit> {
                    // Each double tap on the status bar emits one item into the merged stream.
                    findViewById<View>(R.id.layStatusBar)!!.setDoubleClickListener { it.onNext(Unit) }
                })
                .bindLifecycle(favorView)
                .subscribe {
                    if (!UserManager.getInstance().isLoginUser) {
                        Navigator.showLoginWindowFor(DcConfigManager.getManifest().base.loginToast.LIKE)
                    } else {
                        listPresenter?.currentStory?.let { story ->
                            findViewById<FavorView>(R.id.ivStoryLike).animateSelected(true)
                            playLikeAnimation()
                            if (!story.liked) {
                                // applies the like locally and reverts it if the request fails
                                val updateLike = { delta: Int ->
                                    story.likeCount = story.likeCount + delta
                                    story.liked = delta > 0
                                    bindStoryCounts(story)
                                }
                                // Optimistic update: a story with 4 likes shows 5 at once with
                                // liked true; if the request fails, updateLike(-1) brings it back
                                // to 4, and liked becomes false because -1 is not above zero.
                                updateLike(1)
                                StoryApi.likeStory(story.id)
                                    .doOnError { updateLike(-1) }
                                    .bindLifecycle(favorView)
                                    .subscribe()
                            }
                            // The click is tracked for every like action, liked before or not,
                            // with the page name and story id.
                            ServiceHub.statService.trackClickArgs(
                                PageTrack.of("like_content", currentPageName)
                                    .addParams(mapOf("content_type" to "STORY", "content_id" to story.id))
                            )
                        }
                    }
                }
        }

        val avatarListObservable = RxView.clicks(findViewById<AvatarStackLayout>(R.id.layAvatarList)).map(AnyToUnit)

        val likeCountObservable = RxView.clicks(findViewById<TextView>(R.id.tvLikeCount))
            .map(AnyToUnit)

        // Tapping the avatar stack or the like count opens the liked-users popup, but only when
        // the current story lists liked users.
        avatarListObservable.mergeWith(likeCountObservable).bindLifecycle(this).subscribe {
            listPresenter?.currentStory?.takeIf { it.likedUsers.isNotEmpty() }?.let { story ->
                findViewById<FrameLayout>(R.id.layPopupBackground).visibility = View.VISIBLE
                // The controller pages liked users through StoryApi by story id, passing its own
                // argument on; keeping the reference lets dismissPopups close it.
                userListPresenter = UserListPopupController(findViewById<FrameLayout>(R.id.layPopupContainer), "为这条日记点赞的人") {
                    StoryApi.listLikedUsers(story.id, it)
                }
            }
        }
    }

    /**
     * Offered to the owner; the menu entry opens a confirmation dialog, and only after the server
     * removal succeeds is the story removed from the pager.
     */
    private fun buildDeleteDialog(story: Story): MultiStepMenuDialog.Selection {
        val item = StepItem(R.drawable.ic_messages_delete, getString(R.string.delete))
        return MultiStepMenuDialog.Selection(item) {
            DialogManager.createBuilderForContext(this).setTitle("删除日记？").setMessage("删除后你将无法再看到这篇日记。").setNegativeButton("取消") { _, _ -> }
                .setPositiveButton("删除") { _, _ ->
                    StoryApi.removeStory(story.id).bindLifecycle(this).subscribe {
                        // After the local removal, an empty pager closes the page, otherwise the
                        // views rebind to whatever story is now current; the delete event is
                        // posted in both cases.
                        listPresenter?.let {
                            it.removeStory(story)
                            if (it.isDataEmpty) {
                                finish()
                            } else {
                                refreshStory()
                            }
                            EventBusHelper.post(StoryAddOrDeleteEvent(false, story))
                        }
                    }
                }.show()
        }
    }

    @SuppressLint("AutoDispose")
    private fun buildReportDialog(story: Story): MultiStepMenuDialog.Selection {
        val item = StepItem(R.drawable.ic_messages_report, getString(R.string.report)).apply {
            subtitle = "广告，不友善，违法有害 等"
            selected = true
        }

        val children = stringArray(R.array.ugc_message_report_category)
            .map {
                MultiStepMenuDialog.Selection(StepItem(it)) {
                    // The copycat category, matched against the localized string, opens a feedback
                    // page for the story; every other category is sent as a STORY report with the
                    // category and the story's read tracking info.
                    if (it == ServiceHub.getApplication().getString(R.string.report_copycat)) {
                        Navigator.openUrlAsync(this, FeedbackUrlBuilder.buildStoryFeedbackUrl(story.id))
                    } else {
                        MessageApi.reportComment(
                            story.id,
                            "STORY",
                            mapOf("category" to it, "readTrackInfo" to story.readTrackInfo)
                        ).subscribe()
                    }
                }
            }

        return MultiStepMenuDialog.Selection(item, children)
    }

    /**
     * The menu holds one entry, fixed by ownership when the title was bound: delete for the owner,
     * report for visitors.
     */
    private fun bindMoreButton(isCurrentUser: Boolean) {
        RxView.clicks(findViewById<ImageView>(R.id.ivMore)).map(AnyToUnit).bindLifecycle(this).subscribe {
            listPresenter?.currentStory?.let { story ->
                MultiStepMenuDialog(findViewById<ImageView>(R.id.ivMore))
                    .addSelection(if (isCurrentUser) buildDeleteDialog(story) else buildReportDialog(story))
                    .show()
            }
        }
    }

    private fun refreshStory() {
        // The content group becomes visible even when there is no current story.
        findViewById<Group>(R.id.groupStoryContent).visibility = View.VISIBLE

        listPresenter?.currentStory?.let { story ->
            val timeMillis = story.createdAt.takeIf { it.isValid }?.millis
            val calendar = timeMillis?.let {
                Calendar.getInstance().apply { this.timeInMillis = it }
            }
            (findViewById<View>(R.id.layCalendarCard).takeIf { calendar != null })?.let { calendarCard ->
                StoryViewHelper.bindCalendarCard(calendarCard, calendar!!)
            }

            findViewById<TextView>(R.id.tvStoryEmoji).text = story.emoji ?: ""

            bindStoryCounts(story)

            // Archived and private stories get fixed labels; any other status shows the
            // smart-formatted creation time, or null text when that time is invalid.
            findViewById<TextView>(R.id.tvStatus).text = when (story.status) {
                "EXPIRED" -> "已存档"
                "PRIVATE" -> "仅自己可见"
                else -> story.createdAt.takeIf { it.isValid }?.formatSmart()
            }

            bindComments(story)

            // Only the owner sees the avatar stack of likers, and only while that list is
            // non-empty.
            if (UserManager.getInstance().isCurrentUser(story.user)) {
                val shouldShowUsers = story.likedUsers.isNotEmpty()
                val likedUsers = findViewById<AvatarStackLayout>(R.id.layAvatarList).takeIfVisible {
                    return@takeIfVisible shouldShowUsers
                }
                likedUsers?.showUsers(story.likedUsers, AvatarOption.newBuilder().fitCenter(false).newBadge(false).borderColor(R.color.text_dark_gray).build())
            }

            // The read mark is sent to the server each time a story becomes current, apart from
            // markReadPresenter.
            dataPresenter.markStoryRead(story.id).bindLifecycle(this).subscribe()
        }
    }

    @SuppressLint("SetTextI18n")
    private fun bindStoryCounts(story: Story) {
        val shouldShowLikeCount = story.likeCount > 0
        val shouldShowViewCount = story.viewerCount > 0

        // The divider between like and view counts shows only for the owner with both counts above
        // zero; 3 likes and 0 views hides it.
        findViewById<View>(R.id.verticalDivider)!!.visibility = if (shouldShowLikeCount && shouldShowViewCount && UserManager.getInstance().isCurrentUser(story.user)) View.VISIBLE else View.GONE

        // Visitors see the heart icon only when there are likes and never see the view count; the
        // owner sees the view group, with text built from viewerCount such as 12, only when it is
        // above zero.
        if (!UserManager.getInstance().isCurrentUser(story.user)) {
            findViewById<View>(R.id.ivLikeIcon).visibility = if (shouldShowLikeCount) View.VISIBLE else View.GONE
            findViewById<View>(R.id.groupView).visibility = View.GONE
        } else {
            val viewCountGroup = findViewById<Group>(R.id.groupView).takeIfVisible {
                return@takeIfVisible shouldShowViewCount
            }
            if (viewCountGroup != null) {
                findViewById<TextView>(R.id.tvViewCount).text = "${story.viewerCount}人看过"
            }
        }

        findViewById<TextView>(R.id.tvLikeCount).takeIfVisible {
            shouldShowLikeCount
        }?.text = "${story.likeCount}人赞过"

        // Selected state follows story.liked, so the revert in updateLike after a failed like also
        // clears it.
        findViewById<FavorView>(R.id.ivStoryLike).setHasSelected(story.liked)
    }

    private fun bindComments(story: Story) {
        // Evaluated only when more than one comment is attached. The owner's label is built from
        // commentCount, such as 7, and is empty at zero or below; visitors get a generic view-all
        // label, empty when no comments are attached.
        val commentLabel = {
            val currentUser = UserManager.getInstance().isCurrentUser(story.user)
            val noComments = if (currentUser) story.commentCount <= 0 else story.attachedComments.isEmpty()
            when {
                noComments -> ""
                currentUser -> "查看${story.commentCount}条留言"
                else -> "查看所有留言"
            }
        }
        val attachedComments = story.attachedComments

        // Only the first two attached comments are previewed; a missing one clears its line.
        val comment1 = attachedComments.getOrNull(0)?.let {
            with(CommentSlicer) { it.getContentSlices(findViewById<SliceTextView>(R.id.tvFirstComment), R.color.text_light_gray) }
        }
        if (comment1 != null) {
            findViewById<SliceTextView>(R.id.tvFirstComment).setSlices(comment1)
        } else {
            findViewById<TextView>(R.id.tvFirstComment).text = ""
        }

        val comment2 = attachedComments.getOrNull(1)?.let {
            with(CommentSlicer) { it.getContentSlices(findViewById<SliceTextView>(R.id.tvSecondComment), R.color.text_light_gray) }
        }
        if (comment2 != null) {
            findViewById<SliceTextView>(R.id.tvSecondComment).setSlices(comment2)
        } else {
            findViewById<TextView>(R.id.tvSecondComment).text = ""
        }

        // The third line is a link label, not a comment, and is filled only when at least two
        // comments are attached; with one or none it is blank.
        findViewById<TextView>(R.id.tvThirdComment).text = if (attachedComments.size > 1) commentLabel() else ""
    }

    /**
     * Returns true when either presenter's call returns true. The comment popup is tried first and
     * || short-circuits, so the user list is asked to dismiss only when the comment call gave
     * false or there was no comment presenter. Each callback hides the shared backdrop and drops
     * its presenter.
     */
    private fun dismissPopups(animated: Boolean = false): Boolean {
        return (commentPresenter?.finish(animated) {
            releaseCommentPresenter()
            findViewById<FrameLayout>(R.id.layPopupBackground).visibility = View.GONE
        } ?: false)
            || (userListPresenter?.dismiss {
            findViewById<FrameLayout>(R.id.layPopupBackground).visibility = View.GONE
            userListPresenter = null
        } ?: false)
    }

    override fun finish() {
        // Any finish call first tries to close a popup without animation and stays on the page
        // when one responds.
        if (dismissPopups()) return
        super.finish()
    }

    /**
     * onDestroy runs before the reference is dropped, so a released presenter is not destroyed
     * twice through this method.
     */
    private fun releaseCommentPresenter() {
        commentPresenter?.let {
            it.onDestroy()
            commentPresenter = null
        }
    }

    override fun initStatusBarState() {
        super.initStatusBarState()
        val statusBar = findViewById<View>(R.id.appBar)
        StatusBarUtils.padToolbar(statusBar)
    }

    @Subscribe
    fun onEvent(event: StoryAddOrDeleteEvent) {
        // When the list is filtered to one user, an add event resets the pager to its first page;
        // other events and unfiltered lists are ignored here.
        if (dataPresenter.isUserFiltered() && event.isAdd) {
            listPresenter?.resetToFirst()
        }
    }
}
