/*
 * Drives the header above a posts list: a horizontal strip of story feeds and a draft bar that
 * slides in and out to show the state of a post being sent. The constructor inflates and binds the
 * views, wires the click streams, and registers with SendingPostManager (as its SendingPostView)
 * and with the event bus. It then builds the adapter and the horizontal RecyclerView.
 * SendingPostManager pushes state through setStatusInfo and setDraftState, which move the bar and
 * enable or disable its controls, while bus events refresh night mode, the avatar, unread markers
 * and the story animation. detach undoes both registrations.
 */
package com.weltatix.jike.business.personalupdate.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.text.Spanned
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.setVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import butterknife.ButterKnife
import com.airbnb.lottie.LottieAnimationView
import com.jakewharton.rxbinding2.view.clicks
import com.weltatix.jike.business.personalupdate.create.SendingPostManager
import com.weltatix.jike.business.personalupdate.create.ui.SendingPostView
import com.weltatix.jike.business.story.feed.StoryFeedViewHolder
import com.weltatix.jike.business.story.tag.StoryAddOrDeleteEvent
import com.weltatix.jike.business.user.consumeUnreadStory
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.contract.PageTrack
import com.weltatix.jike.core.click.view.NightRecyclerView
import com.weltatix.jike.core.night.NightHelper
import com.weltatix.jike.core.util.ViewUtils
import com.weltatix.jike.data.server.meta.story.StoryFeed
import com.weltatix.jike.event.UserUpdateEvent
import com.weltatix.jike.event.UsernameHolder
import com.weltatix.jike.event.flag.OptionsMarker
import com.weltatix.jike.global.UserManager
import com.weltatix.jike.global.bus.EventBusHelper
import com.weltatix.jike.helper.DialogUtil
import com.weltatix.jike.ui.adapter.BaseListAdapter
import com.weltatix.jike.ui.image.AvatarLoader
import com.weltatix.jike.view.widget.DragDirectionDetector
import com.weltatix.jike.view.widget.ViewAnimUtils
import com.weltatix.jike.widget.animation.AnimatorUtils
import com.weltatix.jike.widget.feedback.ScaleTouchFeedback
import com.weltatix.jike.widget.feedback.attachTouchFeedback
import com.weltatix.jike.widget.view.ViewDecorator
import io.belvinor.android.sdk.attr.dip
import io.belvinor.android.sdk.attr.color
import io.belvinor.android.sdk.core.view.setVisibleOrGone
import io.belvinor.jellow.R
import kotlin.math.max
import org.greenrobot.eventbus.Subscribe

class PostsHeaderPresenter(private val context: Context) : SendingPostView {

    companion object {
        /**
         * Margin used to park the draft bar above its container when its height is not yet
         * measured; SHOWN_TOP_MARGIN is the margin while it is visible. Both are converted from dp
         * once, through the application context.
         */
        private val HIDDEN_TOP_MARGIN = -ServiceHub.application.dip(100)
        private val SHOWN_TOP_MARGIN = ServiceHub.application.dip(15)
        /**
         * One interpolator is shared by every instance; AccelerateDecelerateInterpolator keeps no
         * per-animation state.
         */
        private val interpolator = AccelerateDecelerateInterpolator()
    }

    val headerView = ViewUtils.inflate(context, R.layout.layout_posts_header)
    @BindView(R.id.lay_story)
    lateinit var layStory: ViewGroup
    /**
     * Declared without an initializer, so Kotlin requires it to be assigned in init, which happens
     * at the end of that block.
     */
    var recyclerView: RecyclerView
        private set
    @BindView(R.id.lay_draft)
    lateinit var layDraft: View
    @BindView(R.id.iv_delete)
    lateinit var ivDelete: ImageView
    @BindView(R.id.iv_refresh_or_edit)
    lateinit var ivRefreshOrEdit: ImageView
    @BindView(R.id.tv_info)
    lateinit var tvInfo: TextView

    private var storyLottie: LottieAnimationView? = null
    private var adapter: BaseListAdapter<StoryFeedViewHolder, StoryFeed>
    private var avatarView: ImageView? = null
    /**
     * draftEnabled and resendMode cache the last values given to setDraftState so repeated calls
     * do nothing; resendMode also decides what a tap on ivRefreshOrEdit does.
     */
    private var draftEnabled = false
    private var resendMode = false
    // 保留当前动画,新动画开始时自动取消上个动画
    private var activeAnimator: Animator? = null
    /**
     * Target visibility of the draft bar. The animator listeners read it when they fire, not the
     * show argument, so a later reversal decides the final visibility.
     */
    private var draftVisible = false

    /**
     * After this, SendingPostManager has no view to update and bus events no longer reach this
     * presenter.
     */
    fun detach() {
        SendingPostManager.attachView(null)
        EventBusHelper.unregister(this)
    }

    /**
     * Replaces all story items and hides the story animation view if one is set.
     */
    fun setStoryData(data: List<StoryFeed>) {
        adapter.replaceData(data)
        storyLottie?.let { it.setVisible(false) }
    }

    /**
     * The bar shows when either argument is non-null. Example: statePair ("A", c) and info "B"
     * give "[A] B" with only "[A]" tinted by colour c. When both are null the bar hides and the
     * old text is kept.
     */
    override fun setStatusInfo(statePair: Pair<String, Int>?, info: String?) {
        val showDraft = statePair != null || info != null
        setDraftVisible(showDraft)
        if (showDraft) {
            val sb = if (statePair != null) {
                SpannableStringBuilder("[${statePair.first}]").also {
                    val color = tvInfo.context.color(statePair.second)
                    // The span covers only the bracketed label, because info is appended
                    // afterwards; exclusive bounds keep the appended text from taking the colour.
                    it.setSpan(ForegroundColorSpan(color), 0, it.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            } else SpannableStringBuilder()
            info?.let {
                // The space is added only after a label, so text from info alone has no leading
                // space.
                if (sb.isNotEmpty()) {
                    sb.append(" ")
                }
                sb.append(it)
            }
            tvInfo.text = sb
        }
    }

    /**
     * Does nothing if visibility is unchanged. Otherwise it cancels any running slide before
     * starting a new one.
     */
    private fun setDraftVisible(show: Boolean) {
        if (draftVisible != show) {
            draftVisible = show
            activeAnimator?.let {
                AnimatorUtils.cancelAnimator(it, true)
                activeAnimator = null
            }
            // With non-margin layout params, draftVisible is still updated but the bar neither
            // moves nor changes visibility.
            val lay = layDraft.layoutParams as? ViewGroup.MarginLayoutParams ?: return
            val layMeasuredHeight = layDraft.measuredHeight
            // A measured height of 0 means the bar has not been laid out, so the margin is set
            // directly instead of animated.
            if (layMeasuredHeight > 0) {
                // The start is clamped to -height. Example: height 40px, margin parked at
                // HIDDEN_TOP_MARGIN far below -40 gives a start of -40, so the slide begins just
                // out of view. It ends at SHOWN_TOP_MARGIN when showing and at -40 when hiding.
                val animator = ValueAnimator.ofInt(max(lay.topMargin, -layMeasuredHeight), if (show) SHOWN_TOP_MARGIN else -layMeasuredHeight).apply {
                    addUpdateListener {
                        // Each frame writes the margin and requests layout so the parent moves the
                        // bar.
                        lay.topMargin = it.animatedValue as Int
                        layDraft.requestLayout()
                    }
                }
                animator.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationStart(animation: Animator?) {
                        if (draftVisible) {
                            layDraft.visibility = View.VISIBLE
                        }
                    }

                    override fun onAnimationEnd(animation: Animator?) {
                        if (!draftVisible) {
                            layDraft.visibility = View.GONE
                        }
                    }
                })
                activeAnimator = animator
                animator.interpolator = interpolator
                animator.start()
            } else {
                // Without a measured height, HIDDEN_TOP_MARGIN replaces -height as the hidden
                // position.
                lay.topMargin = if (show) SHOWN_TOP_MARGIN else HIDDEN_TOP_MARGIN
                layDraft.requestLayout()
                layDraft.setVisibleOrGone { draftVisible }
            }
        }
    }

    /**
     * Runs only when either flag changed. Fading and enabling are driven by enabled; the icon is
     * chosen by resend. The isEnabled values set here are what the click filters in init check.
     */
    override fun setDraftState(enabled: Boolean, resend: Boolean) {
        if (draftEnabled != enabled || resendMode != resend) {
            draftEnabled = enabled
            resendMode = resend
            if (enabled) {
                ViewAnimUtils.fadeIn(ivRefreshOrEdit)
                ViewAnimUtils.fadeIn(ivDelete)
            } else {
                ViewAnimUtils.fadeOut(ivRefreshOrEdit)
                ViewAnimUtils.fadeOut(ivDelete)
            }
            ivRefreshOrEdit.setImageResource(if (resend) R.drawable.ic_draft_resend else R.drawable.ic_draft_edit)
            listOf(layDraft, ivRefreshOrEdit, ivDelete).forEach { it.isEnabled = enabled }
        }
    }

    /**
     * Stateless callback for the abandon dialog; it resets SendingPostManager with true.
     */
    private object AbandonDraftAction : () -> Unit {

        override fun invoke() {
            SendingPostManager.reset(true)
        }
    }

    @Subscribe
    fun onEvent(event: OptionsMarker) {
        // Re-applies night-mode styling to the whole header view tree.
        NightHelper.refreshViewTree(headerView)
    }

    @Subscribe
    fun onEvent(event: UserUpdateEvent) {
        // Reloads the current user's avatar, only if an avatar view is set.
        avatarView?.let { AvatarLoader.loadAvatar(UserManager.getInstance().user, it) }
    }

    @Subscribe
    fun onEvent(event: UsernameHolder) {
        // For each feed whose user's consumeUnreadStory(event.username) returns true, the row is
        // refreshed at the adapter position that getItemSpan maps from the item index.
        adapter.items.forEachIndexed { index, feed ->
            feed.user?.let {
                if (it.consumeUnreadStory(event.username)) {
                    adapter.notifyItemUpdate(adapter.getItemSpan(index))
                }
            }
        }
    }

    @Subscribe
    fun onEvent(event: StoryAddOrDeleteEvent) {
        // Only add events reveal and play the animation; delete events are ignored.
        storyLottie?.takeIf { event.isAdd }?.let {
            it.visibility = View.VISIBLE
            it.playAnimation()
        }
    }

    /**
     * Runs after the property initializers above, so headerView already exists. ButterKnife.bind
     * must come first because every lateinit view below is read right after it.
     */
    init {
        ButterKnife.bind(this, headerView)
        ViewDecorator.newCornerFill(R.color.jike_item_dark_gray)
                .setRadius(10f)
                .bind(layDraft)

        // Taps are dropped while setDraftState has the bar disabled; otherwise the editor opens
        // with the header's context.
        layDraft.clicks()
                .filter { layDraft.isEnabled }
                .subscribe {
                    val context = headerView.context
                    SendingPostManager.openEditor(context)
                }

        ivRefreshOrEdit.attachTouchFeedback(ScaleTouchFeedback())
        ivDelete.attachTouchFeedback(ScaleTouchFeedback())
        // In resend mode this retries the upload. Otherwise performClick routes the tap through
        // the bar's own click stream, so it opens the editor under the same enabled filter.
        ivRefreshOrEdit.clicks()
                .filter { ivRefreshOrEdit.isEnabled }
                .subscribe {
                    if (resendMode) {
                        SendingPostManager.retryUpload()
                    } else layDraft.performClick()
                }

        ivDelete.clicks()
                .filter { ivDelete.isEnabled }
                .subscribe {
                    // Asks for confirmation and passes AbandonDraftAction as the dialog's action.
                    DialogUtil.showConfirmByResId(ivDelete.context, R.string.check_abandon_edited, R.string.confirm_abandon, AbandonDraftAction)
                }

        (layDraft.layoutParams as? ViewGroup.MarginLayoutParams)?.let { it.topMargin = HIDDEN_TOP_MARGIN }

        // With the bar already parked at HIDDEN_TOP_MARGIN, the presenter is attached so the
        // manager can push draft state into it.
        SendingPostManager.attachView(this)
        EventBusHelper.register(this)

        // Horizontal story adapter: it inflates StoryFeedViewHolder rows and reports a view event
        // after each load.
        adapter = object : BaseListAdapter<StoryFeedViewHolder, StoryFeed>(StoryFeedViewHolder::class.java) {
            override fun createItemHolder(parent: ViewGroup): StoryFeedViewHolder {
                return StoryFeedViewHolder(ViewUtils.inflate(context, R.layout.list_item_story_feed, parent), this)
            }

            override fun finishLoading() {
                super.finishLoading()
                // Each time a load finishes, a view event is tracked with the comma-joined user
                // ids and a matching "with"/"without" list marking unread stories, in the same
                // order.
                ServiceHub.statService.trackViewArgs(PageTrack.of("story_user_view", ServiceHub.statService.getContextName(context))
                        .addParams(mapOf("extra_id" to items.mapNotNull { it.user?.id }.joinToString(","),
                                "shining_circle" to items.mapNotNull { it.user }.joinToString(",", transform = {
                                    return@joinToString if (it.hasUnreadStories) "with" else "without"
                                }))))
            }

            // Load-more, the empty view and custom loading are all turned off, so the strip shows
            // only the story items.
            override fun isLoadMoreEnabled(): Boolean {
                return false
            }

            override fun getEmptyView(parent: ViewGroup): View? {
                return null
            }

            override fun isCustomLoadingEnabled(): Boolean {
                return false
            }
        }

        // On every intercepted event the parent is told whether to keep out: it is blocked during
        // a horizontal drag and released otherwise, so a vertical parent list cannot take over
        // sideways scrolling of the stories.
        recyclerView = object : NightRecyclerView(context) {
            private val dragDetector = DragDirectionDetector()
            override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
                parent?.requestDisallowInterceptTouchEvent(dragDetector.isHorizontalDrag(event))
                return super.onInterceptTouchEvent(event)
            }
        }.also {
            // A 5dp horizontal inset, with clipToPadding off, lets items scroll through the
            // padding instead of being cut at it.
            it.setPadding(it.context.dip(5), it.paddingTop, it.context.dip(5), it.paddingBottom)
            it.clipToPadding = false
            it.layoutManager = LinearLayoutManager(it.context, LinearLayoutManager.HORIZONTAL, false)
            layStory.addView(it)
        }
        recyclerView.adapter = adapter
    }
}
