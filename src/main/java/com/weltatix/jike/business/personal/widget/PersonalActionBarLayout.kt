/*
 * Shows the action bar of a user profile page and wires its buttons. Inflating the layout and
 * binding views happens once in init, setup(whiteTheme) fixes the more and back buttons for the
 * theme, and setUser fills avatar, title, follower line, share and follow for one user.
 * setUserInfoVisible then fades the avatar/title/info group in or out and swaps the share button
 * with the follow button. The more menu reads and flips the shared muting and blocked flags only
 * after the server request succeeds, and setup should run before setUser because bindMoreButton
 * reads whiteTheme.
 */
package com.weltatix.jike.business.personal.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import butterknife.BindView
import butterknife.ButterKnife
import com.jakewharton.rxbinding2.view.clicks
import com.weltatix.jike.business.main.ui.event.FlagHolder
import com.weltatix.jike.business.setting.ui.block.option.BlockOption
import com.weltatix.jike.business.sso.share.ShareData
import com.weltatix.jike.business.sso.share.helper.AbsHelper
import com.weltatix.jike.business.user.SingleUserSliceTextBuilder
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.activity.ActivityTracker
import com.weltatix.jike.core.click.view.NightConstraintLayout
import com.weltatix.jike.core.contract.PageTrack
import com.weltatix.jike.core.domain.SuccessResponse
import com.weltatix.jike.core.toast.RgPopupMenu
import com.weltatix.jike.core.toast.Toaster
import com.weltatix.jike.core.util.ContextUtils
import com.weltatix.jike.core.util.ResUtil
import com.weltatix.jike.data.server.meta.user.User
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.global.UserManager
import com.weltatix.jike.global.bus.EventBusHelper
import com.weltatix.jike.helper.DialogUtil
import com.weltatix.jike.model.api.RelationApi
import com.weltatix.jike.network.RequestParams
import com.weltatix.jike.ui.activity.RgGenericActivity
import com.weltatix.jike.ui.image.AvatarLoader
import com.weltatix.jike.ui.image.ImageOptions
import com.weltatix.jike.ui.presenter.FollowPresenter
import com.weltatix.jike.view.widget.FollowButton
import com.weltatix.jike.view.widget.ViewAnimUtils
import com.weltatix.jike.widget.view.ViewDecorator
import com.weltatix.jike.widget.view.popuptip.PopupTip
import com.weltatix.jike.widget.view.popuptip.PopupTipFactory
import com.weltatix.jike.widget.view.slicetext.SliceTextView
import io.belvinor.android.sdk.core.view.takeIfVisible
import io.belvinor.jellow.R
import io.reactivex.functions.Consumer

class PersonalActionBarLayout @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0
) : NightConstraintLayout(context, attrs, defStyle) {

    /**
     * Assigned only outside edit mode and faded as one group, so setUser and setUserInfoVisible
     * must not run in the layout preview.
     */
    private lateinit var userInfoGroup: List<View>
    /**
     * Starts false, so setUser zeroes the group's alpha until setUserInfoVisible(true) fades it
     * in.
     */
    private var userInfoVisible = false
    /**
     * Stays null while only the viewer's own profile has been set; setUserInfoVisible treats null
     * like "already following" and keeps the share button.
     */
    private var followPresenter: FollowPresenter? = null
    /**
     * Flipped only after a successful block request; it picks the confirm-or-not path and the menu
     * title for the block item.
     */
    private var blocked = false
    /**
     * Copied from the user in setUser only for a logged-in viewer on someone else's profile, then
     * toggled after each successful mute request.
     */
    private var muting = false
    private var whiteTheme: Boolean = false
    /**
     * Kept so a click on the more button can dismiss the education tip first.
     */
    private var popupTip: PopupTip? = null

    @BindView(R.id.stv_title)
    lateinit var stvTitle: SliceTextView
    @BindView(R.id.iv_avatar)
    lateinit var ivAvatar: ImageView
    @BindView(R.id.tv_info)
    lateinit var tvInfo: TextView
    @BindView(R.id.btn_follow)
    lateinit var btnFollow: FollowButton
    @BindView(R.id.iv_share)
    lateinit var ivShare: ImageView
    @BindView(R.id.badge)
    lateinit var badge: View
    @BindView(R.id.iv_more)
    lateinit var ivMore: ImageView
    @BindView(R.id.iv_back)
    lateinit var ivBack: ImageView

    init {
        initViews()
    }

    private fun initViews() {
        inflate(context, R.layout.layout_person_action, this)
        // Returning here leaves every lateinit view unbound in the layout preview.
        if (isInEditMode) return
        ButterKnife.bind(this)
        userInfoGroup = listOf(ivAvatar, stvTitle, tvInfo)
    }

    fun setup(whiteTheme: Boolean) {
        this.whiteTheme = whiteTheme
        ivMore.setImageResource(if (whiteTheme) R.drawable.ic_navbar_hamburger_white else R.drawable.ic_navbar_more)
        // With the white theme this shows the button and posts FlagHolder on click; otherwise the
        // button stays hidden until setUser binds a user.
        bindMoreButton(null)
        // Handlers are attached only when takeIfVisible returns the view for the predicate
        // !whiteTheme; a click finishes the activity resolved from the view's context.
        ivBack.takeIfVisible { !whiteTheme }
                ?.let { view ->
                    view.clicks().subscribe {
                        ContextUtils.getActivity(view.context).finish()
                    }
                    Navigator.bindLongClickToMain(view)
                }
        ViewDecorator.bindColorBackground(badge, R.color.jike_yellow)
    }

    /**
     * Hidden only for the non-white theme with no user. Each call subscribes another click stream
     * on ivMore, so a popup tip is dismissed before the theme decides between the event-bus flag
     * and the user menu.
     */
    private fun bindMoreButton(user: User?) {
        if (!whiteTheme && user == null) {
            ivMore.visibility = View.GONE
        } else {
            ivMore.visibility = View.VISIBLE
            ivMore.clicks().subscribe {
                popupTip?.dismiss()
                if (whiteTheme) {
                    EventBusHelper.post(FlagHolder(true))
                } else {
                    user?.let { showMoreMenu(it) }
                }
            }
        }
    }

    @SuppressLint("SetTextI18n")
    fun setUser(user: User) {
        val isSelf = UserManager.getInstance().isCurrentUser(user)
        // Runs synchronously for the viewer's own profile or a logged-out viewer, and otherwise
        // when isBlocking emits. It shows share and, for other users, binds the more menu with the
        // current user.
        val onResult = { blocked: Boolean ->
            this.blocked = blocked
            // 显示分享按钮
            ivShare.visibility = View.VISIBLE
            // 显示 hamburger 按钮
            if (!isSelf) {
                bindMoreButton(user)
            }
        }
        // 选取下相关信息
        if (UserManager.getInstance().isLoginUser && !isSelf) {
            // The more button appears only after this response arrives, so the menu always sees a
            // known blocked value.
            RelationApi.isBlocking(user.username).subscribe { onResult(it) }
            muting = user.muting
        } else {
            onResult(false)
        }

        // 头像
        ivAvatar.visibility = View.VISIBLE
        val opt = ImageOptions.buildDefault()
        opt.topOffset = 0
        AvatarLoader.loadAvatar(user, ivAvatar, opt)
        // 标题
        SingleUserSliceTextBuilder(user).let {
            stvTitle.setSlices(it.toSliceTexts(stvTitle))
        }
        stvTitle.visibility = View.VISIBLE

        // For the viewer or an already-followed user the follower line is hidden; otherwise the
        // count is capped, e.g. 123456 followers shows 99999.
        if (isSelf || user.following) {
            tvInfo.visibility = View.GONE
            // 收紧 title
            stvTitle.textSize = 16f
        } else {
            // 粉丝
            tvInfo.text = "${Math.min(user.statsCount.followedCount, 99999)}人关注"
            tvInfo.visibility = View.VISIBLE
            // 展开 title
            stvTitle.textSize = 12f
        }
        // Applied after the views are made visible so a collapsed bar keeps them invisible until
        // setUserInfoVisible(true).
        if (!userInfoVisible) {
            userInfoGroup.forEach { it.alpha = 0f }
        }

        // 分享名片
        ivShare.clicks().subscribe {
            shareProfile(user)
            ServiceHub.statService.trackClickArgs(PageTrack.of("share_content", ServiceHub.statService.getViewName(this)))
        }

        // 关注
        if (!isSelf) {
            // Only other users get a presenter attached to btnFollow.
            followPresenter = FollowPresenter(btnFollow, user)
        }

        // 弹出教育 tips

        ivMore.post {
            val statService = ServiceHub.getStatService()
            if ("PERSONAL_PAGE".equals(statService.getContextName(context), true) && isSelf && !ServiceHub.storeService.getOrDefault("tip_tab4_my_collection_entry", true)) {
                ServiceHub.getStoreService().put("tip_tab4_my_collection_entry", true)
                popupTip = PopupTipFactory.create(context)
                        .setContent("设置和你的收藏搬到这里来啦")
                        .setClickListener { ivMore.performClick() }
                        .setDuration(3000)
                        .setDismissOnScroll()
                        .showOn(ivMore)
            }
        }
    }

    fun setUserInfoVisible(visible: Boolean) {
        // Skipping equal states avoids restarting the fade animations on repeated calls.
        if (visible == userInfoVisible) {
            return
        }
        userInfoVisible = visible
        userInfoGroup.forEach { it.animate().alpha(if (visible) 1f else 0f).start() }
        val followPresenter = followPresenter
        // Hiding the group, having no presenter, or already following brings share back; otherwise
        // follow fades in in place of share.
        if (!visible || followPresenter == null || followPresenter.isFollowing) {
            // 恢复分享
            ViewAnimUtils.fadeIn(ivShare)
            btnFollow.visibility = View.GONE
        } else {
            // 显示关注
            ViewAnimUtils.fadeIn(btnFollow)
            ivShare.visibility = View.GONE
        }
    }

    private fun showMoreMenu(user: User) {
        RgPopupMenu.createPopupMenu(ivMore).run {
            if (user.following) {
                // The mute item exists only for followed users, and its label follows the current
                // muting flag.
                menu.add(if (muting) R.string.remove_mute else R.string.add_mute)
                        .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER)
                        .setOnMenuItemClickListener {
                            // isEnabled is cleared while the request is in flight and restored on
                            // success or error; muting flips only on success.
                            val action = {
                                isEnabled = false
                                RelationApi
                                        .setMute(user.id, !muting)
                                        .doOnNext(Consumer<SuccessResponse> {
                                            muting = !muting
                                            isEnabled = true
                                            Toaster.showText("操作成功")
                                        })
                                        .doOnError(Consumer<Throwable> { isEnabled = true })
                                        .subscribe()
                            }
                            // The dialog chosen matches the direction of the toggle, and action
                            // runs only from the dialog callback.
                            if (muting) {
                                DialogUtil.showUnmuteConfirm(context) { action() }
                            } else {
                                DialogUtil.showMuteConfirm(context) { action() }
                            }
                            true
                        }
            }
            menu.add(R.string.report).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER).setOnMenuItemClickListener {
                val username = user.username
                // The report carries the page view name and the user's readTrackInfo as extra
                // params.
                val map = RequestParams.create().put("pageName", ServiceHub.statService.getViewName(this@PersonalActionBarLayout)).put("readTrackInfo", user.readTrackInfo).getParams()
                DialogUtil.reportUser(context, username, R.array.comment_report_category, map)
                true
            }
            menu.add(R.string.add_block).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER).setOnMenuItemClickListener {
                // Logged-out viewers are sent to login instead of getting a block request.
                if (UserManager.getInstance().isLoginUser) {
                    val action = {
                        isEnabled = false
                        val statService = ServiceHub.getStatService()
                        RelationApi
                                .setBlock(user.username, !blocked, statService.getContextName(context), null)
                                .doOnNext(Consumer<SuccessResponse> {
                                    blocked = !blocked
                                    Toaster.showRes(if (blocked) R.string.add_block_success else R.string.remove_block_success)
                                    isEnabled = true
                                    // 通知更新拉黑状态
                                    EventBusHelper.post(BlockOption(user.username, blocked))
                                })
                                .doOnError(Consumer<Throwable> { isEnabled = true })
                                .subscribe()

                    }
                    // Unblocking runs at once, while blocking first asks for confirmation; success
                    // posts BlockOption with the new state.
                    if (blocked) {
                        action.invoke()
                    } else {
                        DialogUtil.showBlockConfirm(context) { action() }
                    }
                } else {
                    Navigator.requireLogin(context)
                }
                true
            }
            if (blocked) {
                menu.getItem(1).title = ResUtil.getString(R.string.remove_block)
            }
            RgPopupMenu.show(context, this)
        }
    }

    private fun shareProfile(user: User) {
        // The share data is keyed by username under the PROFILE_CARD type.
        val shareBuilder = ShareData.CREATOR.newBuilder("PROFILE_CARD").withContentId(user.username)
        // Only when the previous activity is an RgGenericActivity is its sourcePageName added and
        // the share tracked against it.
        ActivityTracker.instance.getPreviousActivity(ContextUtils.getActivity(context))?.takeIf { it is RgGenericActivity<*> }?.let {
            val sourcePageName = (it as RgGenericActivity<*>).sourcePageName
            shareBuilder.withPageName(sourcePageName)
            AbsHelper.trackShare(it, "ProfileCard", shareBuilder.build())
        }
        // Built again after the optional page name, so recordShare and the opened card include it
        // when it was set.
        AbsHelper.recordShare("ProfileCard", shareBuilder.build())
        Navigator.openShareProfileCard(context, user.username, shareBuilder.build().getExtrasBundle())
    }

}
