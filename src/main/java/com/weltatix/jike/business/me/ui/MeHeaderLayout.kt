/*
 * Fills a user profile header from a User: name, bio, tags, avatar, joined label, today's visit
 * row and follow counts. It also wires the clicks that open the profile, picture, story and
 * user-list screens. init inflates the layout and binds the views, and every other method depends
 * on that. The host drives scrolling through updateCollapse, which hides the avatar when collapsed
 * and reports that state through a callback. It also passes a progress fraction to the card's
 * WaveDrawable background and to the visit row's alpha. setJoinedVisible animates the joined label
 * in or out and can swap it with the visit row.
 */
package com.weltatix.jike.business.me.ui

import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import butterknife.BindView
import butterknife.ButterKnife

import com.jakewharton.rxbinding2.view.clicks
import com.jakewharton.rxbinding2.view.longClicks
import com.weltatix.jike.business.me.extension.joinedStr
import com.weltatix.jike.business.picture.model.PicturePayload
import com.weltatix.jike.business.picture.ui.AvatarPictureActivity
import com.weltatix.jike.core.click.view.NightConstraintLayout
import com.weltatix.jike.core.toast.Toaster
import com.weltatix.jike.core.util.ClipboardUtil
import com.weltatix.jike.core.util.ResUtil
import com.weltatix.jike.data.server.meta.user.User
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.global.UserManager
import com.weltatix.jike.helper.CountFormatter
import com.weltatix.jike.helper.StatusBarUtils
import com.weltatix.jike.ui.image.AvatarLoader
import com.weltatix.jike.ui.image.ImageOptions
import com.weltatix.jike.view.widget.UserTagView
import com.weltatix.jike.view.widget.ViewAnimUtils
import com.weltatix.jike.widget.view.ViewDecorator

import io.belvinor.android.sdk.attr.dip
import io.belvinor.android.sdk.attr.color
import io.belvinor.android.sdk.core.view.takeIfVisible
import io.belvinor.android.sdk.core.view.updateMargin
import io.belvinor.jellow.R

import kotlin.math.min

class MeHeaderLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : NightConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Each lateinit view here is assigned by ButterKnife.bind in init, so no method may touch them
     * before construction finishes.
     */
    @BindView(R.id.lay_card)
    lateinit var layCard: ConstraintLayout
    @BindView(R.id.lay_tags)
    lateinit var layTags: ViewGroup
    @BindView(R.id.tv_username)
    lateinit var tvUsername: TextView
    @BindView(R.id.tv_joined)
    lateinit var tvJoined: TextView
    @BindView(R.id.tv_description)
    lateinit var tvDescription: TextView
    @BindView(R.id.iv_avatar)
    lateinit var ivAvatar: ImageView
    @BindView(R.id.tv_following)
    lateinit var tvFollowing: TextView
    @BindView(R.id.tv_followed)
    lateinit var tvFollowed: TextView
    @BindView(R.id.lay_visit)
    lateinit var layVisit: ViewGroup

    /**
     * One instance is set as the card background in init and is later moved by
     * setCollapseProgress, so the fraction reaches the background actually drawn.
     */
    private val cardBackground = WaveDrawable()

    private fun isSelf(user: User): Boolean = UserManager.instance().isCurrentUser(user)

    /**
     * Fills the follower and following list titles: the me string for the signed-in user,
     * thirdPerson() for anyone else.
     */
    private fun User.who(): String = if (isSelf(this)) ResUtil.getString(R.string.me) else thirdPerson()

    init {
        // Inflation must come before ButterKnife.bind, since binding looks up the R.id views
        // inside this layout.
        View.inflate(context, R.layout.layout_me_header, this)
        ButterKnife.bind(this)

        layCard.background = cardBackground
        // 加入时间背景
        ViewDecorator.newCornerFill(R.color.jike_item_gray)
                .setRadius(10f)
                .bind(tvJoined)
    }

    fun bind(user: User) {
        bindUserInfo(user)
        bindVisitInfo(user)
        bindStats(user)
    }

    fun updateCollapse(dy: Int, isCollapsed: (collapsed: Boolean) -> Unit) {
        // Collapsed once the bars plus the scroll offset reach the card top, e.g. card top 300,
        // bar height 100: dy 200 collapses, dy 150 does not; a card top of 0 never counts as
        // collapsed.
        val collapsed = layCard.top > 0 && StatusBarUtils.getTotalBarHeight() + dy >= layCard.top
        ivAvatar.visibility = if (collapsed) View.GONE else View.VISIBLE
        isCollapsed.invoke(collapsed)

        // Progress runs from 1 at dy 0 down to 0 at the collapse point, e.g. card top 300, bar
        // height 100, dy 100 gives 1 - 100/200 = 0.5.
        val fraction = 1f - dy.toFloat() / (layCard.top - StatusBarUtils.getTotalBarHeight())
        setCollapseProgress(fraction)
        // Alpha changes only while the visit row is visible, so a hidden row keeps its last alpha.
        if (layVisit.visibility == View.VISIBLE) {
            layVisit.alpha = fraction
        }
    }

    fun setCollapseProgress(fraction: Float) {
        cardBackground.setWaveFraction(fraction)
    }

    private fun bindUserInfo(user: User) {
        tvUsername.text = user.screenName()
        tvDescription.text = CountFormatter.removeBlankLines(user.bio ?: "")
        // The tag block runs only when takeIfVisible hands back the group under the non-empty-tags
        // condition; old tag views are cleared so rebinding does not duplicate them.
        layTags.takeIfVisible { user.profileTags.isNotEmpty() }?.let { group ->
            group.removeAllViews()
            // Tags get 4dp margins between them and none on the outer edges, e.g. three tags give
            // left/right margins of 0/4, 4/4 and 4/0; a single tag gets 0/0.
            user.profileTags.forEachIndexed { idx, profileTag ->
                UserTagView(group.context)
                        .apply {
                            setData(profileTag)
                            group.addView(this)
                        }
                        .updateMargin(
                                left = if (idx == 0) 0 else group.context.dip(4),
                                right = if (idx == user.profileTags.size - 1) 0 else group.context.dip(4))
            }
        }

        bindAvatar(user)

        // 昵称长按复制
        tvUsername.longClicks()
                .subscribe {
                    // An empty name produces no clipboard write and no toast.
                    tvUsername.text.takeIf { it.isNotEmpty() }?.let {
                        ClipboardUtil.copyText(it.toString())
                        Toaster.showText("昵称已复制")
                    }
                }
        tvJoined.text = user.joinedStr()
    }

    fun bindAvatar(user: User) {
        AvatarLoader.loadAvatar(user, ivAvatar)
        ivAvatar.clicks()
                .subscribe {
                    // With no stories, tapping your own avatar opens your profile and tapping
                    // anyone else's opens the avatar picture; with public stories or stories, it
                    // opens the story list.
                    if (!user.hasPublicStories && !user.hasStories) {
                        if (UserManager.instance().isCurrentUser(user)) {
                            Navigator.openProfile(context, user)
                        } else {
                            Navigator.openPicture(context,
                                    PicturePayload(
                                            user.avatarImage,
                                            ivAvatar,
                                            user.username,
                                            "").also {
                                        // density is set to half the avatar's current height, e.g.
                                        // a 96px avatar gives 48f.
                                        it.density = ivAvatar.height / 2f
                                    },
                                    AvatarPictureActivity::class.java
                            )
                        }
                        return@subscribe
                    }
                    Navigator.openStoryList(context, user.username)
                }
        // A long press opens the avatar picture whether or not the user has stories.
        ivAvatar.longClicks()
                .subscribe {
                    Navigator.openPicture(context,
                            PicturePayload(
                                    user.avatarImage,
                                    ivAvatar,
                                    user.username,
                                    "").also {
                                it.density = ivAvatar.height / 2f
                            },
                            AvatarPictureActivity::class.java
                    )
                }
        ivAvatar.requestLayout()
    }

    fun setJoinedVisible(joinedVisible: Boolean, visitInfoChanged: Boolean, top: Int) {
        // The visit row takes the opposite state to the joined label, and only when
        // visitInfoChanged is true.
        if (visitInfoChanged) {
            if (joinedVisible) {
                ViewAnimUtils.fadeOut(layVisit)
            } else {
                ViewAnimUtils.fadeIn(layVisit)
            }
        }

        if (joinedVisible) {
            ViewAnimUtils.fadeIn(tvJoined)
            tvJoined.updateMargin(top = top)
        } else {
            // The top margin slides from top to minus the label height while alpha falls from 1 to
            // 0, e.g. top 20 and height 40 animate the margin from 20 to -40.
            val anim = ValueAnimator.ofInt(top, -tvJoined.height)
            anim.addUpdateListener {
                val value = it.animatedValue as Int
                tvJoined.updateMargin(top = value)
                val fraction = it.animatedFraction
                tvJoined.alpha = 1 - fraction
            }
            anim.addListener(object : Animator.AnimatorListener {
                override fun onAnimationEnd(animation: Animator) {
                    // The label is set to GONE only at the end, so the slide and fade stay on
                    // screen for the whole animation.
                    tvJoined.visibility = View.GONE
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationRepeat(animation: Animator) {
                }

                override fun onAnimationStart(animation: Animator) {
                }
            })
            anim.start()
        }
    }

    fun bindStats(user: User) {
        findViewById<View>(R.id.line).visibility = View.VISIBLE
        // With a null statsCount the count texts and their click handlers are left as they were;
        // only the divider line is shown.
        user.statsCount?.let { stats ->
            tvFollowed.text = SpannableString("${min(stats.followedCount, 99999)} 被关注").let {
                it.setSpan(StyleSpan(Typeface.BOLD), 0, it.length - 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                it.setSpan(RelativeSizeSpan(0.9f), it.length - 3, it.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                it
            }
            // Same layout as the followed text, but this label is two characters, hence length -
            // 2.
            tvFollowing.text = SpannableString("${min(stats.followingCount, 99999)} 关注").let {
                it.setSpan(StyleSpan(Typeface.BOLD), 0, it.length - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                it.setSpan(RelativeSizeSpan(0.9f), it.length - 2, it.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                it
            }

            tvFollowed.clicks().subscribe {
                Navigator.openUserList(context,
                        ResUtil.getFormattedString(R.string.followers_of_who, user.who()),
                        "/userRelation/getFollowerList",
                        user.username
                )
            }
            tvFollowing.clicks().subscribe {
                Navigator.openUserList(context,
                        ResUtil.getFormattedString(R.string.followings_of_who, user.who()),
                        "/userRelation/getFollowingList",
                        user.username)
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun bindVisitInfo(user: User) {
        // Visit info is used only for the signed-in user, so the visit row is hidden on other
        // profiles.
        val visitInfo = if (isSelf(user)) user.profileVisitInfo else null

        layVisit.takeIfVisible { visitInfo != null }?.let { group ->

            val todayVisited = visitInfo!!.todayCount
            val latestVisitor = visitInfo.latestVisitor
            group.findViewById<View>(R.id.group_latest_visit).takeIfVisible { latestVisitor != null }?.apply {
                group.findViewById<ImageView>(R.id.iv_latest_visitor_avatar).apply {
                    val options = ImageOptions.buildDefault().apply { showDivider = false }
                    AvatarLoader.loadAvatar(latestVisitor!!, this, options)
                }
            }

            // Counts above 99999 show as "99999+", e.g. 123456 becomes "99999+" and 42 stays "42".
            val visitedCount = if (todayVisited > 99999) "99999+" else todayVisited.toString()
            group.findViewById<TextView>(R.id.tv_today_visited).apply {
                val finalStr = "今日访客 $visitedCount"
                text = SpannableString(finalStr).apply {
                    // Index 5 skips the four-character label and its space, so the colour covers
                    // just the count, e.g. "42" spans 5 to 7.
                    setSpan(ForegroundColorSpan(group.context.color(R.color.divider_gray)), 5, visitedCount.length + 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }
            ViewDecorator
                    .newCornerFill(R.color.black_ar50)
                    .setRadius(Float.MAX_VALUE)
                    .setCornerFlags(9)
                    .bind(group)
            group.clicks()
                    .subscribe {
                        // Tapping the row does nothing when there is no latest visitor.
                        latestVisitor?.let {
                            Navigator.openProfile(group.context, it)
                        }
                    }
        }
    }
}
