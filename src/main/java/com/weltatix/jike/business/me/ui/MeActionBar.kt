/*
 * Builds the toolbar at the top of a profile page and switches its behaviour between the viewer's
 * own profile and someone else's. A host calls setup first, which fixes selfMode and wires the
 * more icon. setUser then fills in the avatar and name, checks the block state through RelationApi
 * and rewires the more icon once the user is known. Clicking more either opens settings or
 * rebuilds the popup menu in buildMenu, whose items flip the shared muting and blocked flags after
 * the server calls succeed. setHighlighted and setControlsVisible let the page fade the title and
 * icons.
 */
package com.weltatix.jike.business.me.ui

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.PopupMenu
import androidx.constraintlayout.widget.ConstraintLayout
import butterknife.BindView
import butterknife.ButterKnife
import com.jakewharton.rxbinding2.internal.AnyToUnit
import com.jakewharton.rxbinding2.view.RxView
import com.weltatix.jike.business.me.FlagHolder
import com.weltatix.jike.business.me.extension.animShowOrHide
import com.weltatix.jike.business.setting.ui.block.option.BlockOption
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.click.view.NightConstraintLayout
import com.weltatix.jike.core.toast.RgPopupMenu
import com.weltatix.jike.core.toast.Toaster
import com.weltatix.jike.core.util.ContextUtils
import com.weltatix.jike.core.util.DisplayUtil
import com.weltatix.jike.core.util.ResUtil
import com.weltatix.jike.core.util.SystemUtil
import com.weltatix.jike.data.server.meta.user.User
import com.weltatix.jike.event.UserEvent
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.global.UserManager
import com.weltatix.jike.global.bus.EventBusHelper
import com.weltatix.jike.helper.DialogUtil
import com.weltatix.jike.model.api.RelationApi
import com.weltatix.jike.network.RequestParams
import com.weltatix.jike.ui.image.AvatarLoader
import com.weltatix.jike.ui.image.ImageOptions
import com.weltatix.jike.view.widget.ViewAnimUtils
import com.weltatix.jike.watcher.WatcherManager
import com.weltatix.jike.widget.view.popuptip.PopupTip
import com.weltatix.jike.widget.view.popuptip.PopupTipFactory
import io.belvinor.android.sdk.attr.color
import io.belvinor.jellow.R
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit

/**
 * 用户主页顶部的工具栏，包含返回、菜单等图标
 */
class MeActionBar : NightConstraintLayout {
    /**
     * Mute state of the shown user. It is seeded from user.muting in setUser and flipped after
     * each successful setMute, so the menu label follows it.
     */
    private var muting: Boolean = false
    /**
     * Whether the viewer blocks the shown user. It is set from RelationApi.isBlocking in setUser
     * and flipped after setBlock succeeds. It picks the last menu title and decides whether
     * blocking asks for confirmation.
     */
    private var blocked: Boolean = false

    @BindView(R.id.iv_avatar)
    lateinit var ivAvatar: ImageView
    @BindView(R.id.tv_username)
    lateinit var tvUsername: TextView
    @BindView(R.id.iv_back)
    lateinit var ivBack: ImageView
    @BindView(R.id.iv_more)
    lateinit var ivMore: ImageView
    @BindView(R.id.iv_open_map)
    lateinit var ivOpenMap: View

    /**
     * Last value passed to setHighlighted, so repeated calls with the same state can return early.
     */
    private var highlighted: Boolean = false
    /**
     * True when the page belongs to the viewer. It is chosen in setup and read by setupMore, by
     * setUser and by the more click handler.
     */
    private var selfMode: Boolean = false
    /**
     * Anchored to ivMore in initView and reused by buildMenu, which clears it before each rebuild.
     * It is not created in edit mode.
     */
    private lateinit var popup: PopupMenu

    /**
     * Hint placed over ivMore on the personal page. A click on more dismisses it.
     */
    private var tip: PopupTip? = null

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
            : super(context, attrs, defStyleAttr) {
        initView()
    }

    private fun initView() {
        // Children are inflated before binding, because ButterKnife needs the views to exist.
        ConstraintLayout.inflate(context, R.layout.layout_me_action, this)
        // The layout editor preview stops here, so binding and popup creation run only in the app.
        if (isInEditMode) {
            return
        }
        ButterKnife.bind(this)
        popup = RgPopupMenu.createPopupMenu(ivMore)
    }

    /**
     * Call this before setUser, because the selfMode value it stores decides how setUser wires the
     * back and more icons. The avatar and name start fully transparent until setHighlighted shows
     * them.
     */
    fun setup(mode: Boolean) {
        this.selfMode = mode
        ivMore.setImageResource(if (mode) R.drawable.ic_navbar_setting else R.drawable.ic_navbar_more)
        ivAvatar.alpha = 0f
        tvUsername.alpha = 0f
        setupMore()
    }

    /**
     * setup calls this with no user, and setUser's block callback calls it with the user. On
     * someone else's page with no user yet, the icon stays GONE, so it appears only after the
     * block state is known.
     */
    fun setupMore(user: User? = null) {
        if (!selfMode && user == null) {
            ivMore.visibility = View.GONE
            return
        }
        ivMore.visibility = View.VISIBLE
        RxView.clicks(ivMore)
                .map(AnyToUnit)
                .subscribe {
                    // The hint is dismissed first so it does not stay over the settings screen or
                    // the menu.
                    tip?.dismiss()
                    if (selfMode) {
                        Navigator.openNewSetting(context)
                    } else if (user != null) {
                        buildMenu(user)
                    }
                }

        // The long press that opens the network monitor is wired only for debuggable builds, beta
        // users or the beta environment.
        if (SystemUtil.isDebuggable || DisplayUtil.isBetaUser || DisplayUtil.isBetaEnv) {
            RxView.longClicks(ivMore)
                    .map(AnyToUnit)
                    .subscribe(NetworkMonitorConsumer)
        }
    }

    @SuppressLint("SetTextI18n")
    fun setUser(user: User) {
        val isSelf = UserManager.getInstance().isCurrentUser(user)
        // Stores the block result. On another user's page it also reveals and wires the more icon
        // with that user, while on one's own page setup's wiring is kept.
        val block: (Boolean) -> Unit = { r ->
            blocked = r
            if (!isSelf) {
                setupMore(user)
            }
        }
        // Guests and the viewer's own page skip the server check and count as not blocked. Only a
        // logged-in viewer on another user's page queries RelationApi and copies the mute flag.
        if (!UserManager.getInstance().isLoginUser || isSelf) {
            block(false)
        } else {
            RelationApi.isBlocking(user.username)
                    .subscribe(BooleanConsumer(block))
            muting = user.muting
        }

        val opt = ImageOptions.buildDefault()
        opt.topOffset = 0
        AvatarLoader.loadAvatar(user, ivAvatar, opt)
        tvUsername.text = user.screenName()

        // On one's own page the back slot shows an id-card icon that posts FlagHolder(true).
        // Otherwise it is a back button that finishes the host activity, with a long press bound
        // through Navigator.
        if (selfMode) {
            ivBack.setImageResource(R.drawable.ic_navbar_id_card)
            RxView.clicks(ivBack)
                    .map(AnyToUnit)
                    .subscribe { notifyVisible() }
        } else {
            ivBack.setImageResource(R.drawable.ic_navbar_back)
            RxView.clicks(ivBack)
                    .map(AnyToUnit)
                    .subscribe(FinishConsumer(ivBack))

            Navigator.bindLongClickToMain(ivBack)
        }
        // Posted so the hint is placed after ivMore has been laid out. It appears only when the
        // stat context is PERSONAL_PAGE, the user is self and the stored tip flag reads false.
        // Tapping the hint acts as a click on more.
        ivMore.post {
            if ("PERSONAL_PAGE".equals(ServiceHub.statService.getContextName(context), ignoreCase = true)) {
                if (isSelf && !ServiceHub.storeService.getOrDefault("tip_tab4_my_collection_entry", true)) {
                    tip = PopupTipFactory.create(context)
                            .setContent("设置和你的收藏搬到这里来啦")
                            .setClickListener { ivMore.performClick() }
                            .setDuration(TimeUnit.SECONDS.toMillis(3))
                            .setDismissOnScroll()
                            .showOn(ivMore)
                }
            }
        }
    }

    fun setHighlighted(isHighlighted: Boolean) {
        // This early return keeps the fade animations from replaying when the same state is set
        // again.
        if (isHighlighted == highlighted) {
            return
        }
        highlighted = isHighlighted
        ivAvatar.animShowOrHide(isHighlighted)
        tvUsername.animShowOrHide(isHighlighted)
        setBackgroundColor(context.color(if (isHighlighted) R.color.jike_item_gray else R.color.transparent))
    }

    /**
     * Fades the three icons together, while setHighlighted handles the avatar and name.
     */
    fun setControlsVisible(visible: Boolean) {
        if (visible) {
            ViewAnimUtils.fadeIn(ivOpenMap)
            ViewAnimUtils.fadeIn(ivMore)
            ViewAnimUtils.fadeIn(ivBack)
        } else {
            ViewAnimUtils.fadeOut(ivOpenMap)
            ViewAnimUtils.fadeOut(ivMore)
            ViewAnimUtils.fadeOut(ivBack)
        }
    }

    private fun notifyVisible() {
        EventBusHelper.post(FlagHolder(true))
    }

    /**
     * Rebuilds the menu on each open so that its titles reflect the current following, muting and
     * blocked values. The mute and unfollow items appear only when the viewer follows the user.
     */
    private fun buildMenu(user: User) {
        popup.menu.clear()
        if (user.following) {
            popup.menu.add(if (muting) R.string.remove_mute else R.string.add_mute)
                    .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER)
                    .setOnMenuItemClickListener {
                        // The bar is disabled while the request runs and enabled again on success
                        // or error, and muting flips only after the server answers. Example:
                        // muting is false, the user confirms, setMute(id, true) succeeds, muting
                        // becomes true and the next menu shows remove_mute.
                        val action = fn@{
                            isEnabled = false
                            RelationApi.setMute(user.id, !muting)
                                    .doOnNext {
                                        muting = !muting
                                        isEnabled = true
                                        Toaster.showText("操作成功")
                                    }
                                    .doOnError { isEnabled = true }
                                    .subscribe()
                        }
                        // Each state shows its own dialog, and the request runs only when the
                        // dialog invokes the wrapper.
                        if (muting) {
                            DialogUtil.showUnmuteConfirm(context, ToggleMuteConfirmAction(action))
                        } else {
                            DialogUtil.showMuteConfirm(context, ToggleMuteCancelAction(action))
                        }
                        true
                    }

            popup.menu.add("取消关注")
                    .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER)
                    .setOnMenuItemClickListener {
                        // After the unfollow succeeds, the user is marked not following and a
                        // UserEvent is posted with this bar as the source. The next menu build
                        // then leaves out the mute and unfollow items.
                        RelationApi.follow(false, user) { ServiceHub.statService.getContextName(context) }
                                .subscribe { // 取关之后通知刷新状态
                                    user.following = false
                                    EventBusHelper.post(UserEvent(user, this@MeActionBar))
                                }
                        true
                    }
        }

        popup.menu.add(R.string.report)
                .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER)
                .setOnMenuItemClickListener {
                    // The report carries the page's view name and the user's readTrackInfo as
                    // extra params.
                    DialogUtil.reportUser(context, user.username, R.array.comment_report_category, RequestParams.create()
                            .put("pageName", ServiceHub.statService.getViewName(this@MeActionBar))
                            .put("readTrackInfo", user.readTrackInfo)
                            .getParams()
                    )
                    true
                }

        popup.menu.add(R.string.add_block)
                .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER)
                .setOnMenuItemClickListener {
                    // A guest is sent to login instead of toggling the block state.
                    if (UserManager.getInstance().isLoginUser) {
                        // Requests the opposite of blocked. On success it flips the flag, shows
                        // the matching toast and posts a BlockOption with the new state.
                        val action = fn@{
                            this.isEnabled = false
                            RelationApi.setBlock(user.username, !blocked, ServiceHub.statService.getContextName(context), null)
                                    .doOnNext {
                                        blocked = !blocked
                                        Toaster.showRes(if (blocked) R.string.add_block_success else R.string.remove_block_success)
                                        isEnabled = true
                                        EventBusHelper.post(BlockOption(user.username, blocked))
                                    }
                                    .doOnError { isEnabled = true }
                                    .subscribe()
                        }
                        // Unblocking runs at once, and only blocking asks for confirmation.
                        if (blocked) {
                            action() // 不弹窗
                        } else {
                            DialogUtil.showBlockConfirm(context, ToggleBlockConfirmAction(action))
                        }
                    } else {
                        Navigator.requireLogin(context)
                    }
                    true
                }

        // While blocked, the item is relabelled remove_block, and its handler already toggles
        // based on blocked.
        if (blocked) {
            // The block item is always the last one added, whichever items come before it.
            popup.menu.getItem(popup.menu.size() - 1).title = ResUtil.getString(R.string.remove_block)
        }

        RgPopupMenu.show(context, popup)
    }

    /**
     * Stores a flag to show the network monitor and then opens the floating board.
     */
    private object NetworkMonitorConsumer : Consumer<Unit> {
        override fun accept(t: Unit) {
            showNetworkMonitor(t)
        }

        private fun showNetworkMonitor(unit: Unit) {
            ServiceHub.storeService.put("rgwatcher_show_network_monitor", true)
            WatcherManager.showFloatBoard()
        }
    }

    /**
     * Finishes the activity behind the back icon's context.
     */
    private class FinishConsumer internal constructor(private val view: ImageView) : Consumer<Unit> {
        override fun accept(t: Unit) {
            finishActivity(t)
        }

        private fun finishActivity(unit: Unit) {
            ContextUtils.getActivity(view.context).finish()
        }
    }

    /**
     * Passes the isBlocking result to setUser's block lambda.
     */
    private class BooleanConsumer internal constructor(private val block: (Boolean) -> Unit) : Consumer<Boolean> {
        override fun accept(t: Boolean) {
            handle(t)
        }

        private fun handle(b: Boolean) {
            block(b)
        }
    }

    /**
     * Wraps the action as the () -> Unit that the dialog takes, and the returned Disposable is
     * dropped.
     */
    private class ToggleMuteConfirmAction(private val callback: () -> Disposable) : () -> Unit {
        override fun invoke() {
            runCallback()
        }

        private fun runCallback() {
            callback()
        }
    }

    /**
     * Used with the mute dialog, and it runs the same action.
     */
    private class ToggleMuteCancelAction(private val callback: () -> Disposable) : () -> Unit {
        override fun invoke() {
            runCallback()
        }

        private fun runCallback() {
            callback()
        }
    }

    /**
     * Invoked by the block dialog to start the block request.
     */
    private class ToggleBlockConfirmAction(private val callback: () -> Disposable) : () -> Unit {
        override fun invoke() {
            runCallback()
        }

        private fun runCallback() {
            callback()
        }
    }
}
