/*
 * A profile page fragment that shows a user's header card, a footprint map behind it, an action
 * bar and, for other users, a follow button, with the user's posts in a child fragment. The
 * username and whether it is the current user are taken from the arguments; the view setup then
 * wires app bar, pull-to-refresh and event-bus listeners. loadProfile is the main data path: it
 * fetches the profile, renders the header, action bar and snake layout, and adds the post
 * fragment, and it fetches the footprint and records a visit only on the first success. A
 * FlagHolder event animates the card and map margins between collapsed and expanded, recording
 * progress in the shared ExpandStateHolder, which the app bar listener checks before reacting to
 * scrolls.
 */
package com.weltatix.jike.business.me.ui

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import butterknife.BindView
import com.google.android.material.appbar.AppBarLayout
import com.jakewharton.rxbinding2.view.clicks
import com.weltatix.jike.business.map.JMapView
import com.weltatix.jike.business.map.MapHelper
import com.weltatix.jike.business.map.data.Footprint
import com.weltatix.jike.business.me.ExpandStateHolder
import com.weltatix.jike.business.me.ExpandState
import com.weltatix.jike.business.me.FlagHolder
import com.weltatix.jike.business.personal.domain.PersonalFlag
import com.weltatix.jike.business.personal.ui.LoadingPresenter
import com.weltatix.jike.business.setting.ui.block.option.BlockOption
import com.weltatix.jike.business.story.tag.StoryAddOrDeleteEvent
import com.weltatix.jike.core.util.DisplayUtil
import com.weltatix.jike.data.server.meta.user.User
import com.weltatix.jike.data.server.response.user.UserResponse
import com.weltatix.jike.event.UserEvent
import com.weltatix.jike.event.UserUpdateEvent
import com.weltatix.jike.event.UsernameHolder
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.global.UserManager
import com.weltatix.jike.global.bus.EventBusHelper
import com.weltatix.jike.helper.StatusBarUtils
import com.weltatix.jike.helper.bindLifecycle
import com.weltatix.jike.model.api.AccountApi
import com.weltatix.jike.model.api.UserApi
import com.weltatix.jike.ui.fragment.BaseFragment
import com.weltatix.jike.view.slide.SlideAnimator
import com.weltatix.jike.view.widget.ViewAnimUtils
import com.weltatix.jike.view.widget.nestedscroll.NestedRefreshLayout
import com.weltatix.jike.view.widget.snake.SnakeRelativeLayout
import io.belvinor.android.sdk.attr.withArguments
import com.weltatix.jike.core.function.ActionCallback
import io.belvinor.android.sdk.attr.dip
import io.belvinor.android.sdk.core.view.setVisibleOrInvisible
import io.belvinor.android.sdk.core.view.updateMargin
import io.belvinor.android.sdk.core.view.updateSize
import io.belvinor.jellow.R
import io.reactivex.Observable
import org.greenrobot.eventbus.Subscribe

class MeFragment : BaseFragment() {

    /**
     * Read from the "single_in_activity" argument; when true, page tracking is on, and loading is
     * not deferred until the page is visible, so initView loads content at once.
     */
    private var singleInActivity = false

    /**
     * These two flags are set only inside the success callbacks, so a failed visit or footprint
     * request is tried again on the next loadProfile, while a successful one is not repeated on
     * refresh or event reloads.
     */
    private var visitLoaded: Boolean = false
    private var footprint: Footprint? = null
    private var footprintLoaded: Boolean = false

    @BindView(R.id.lay_app_bar)
    lateinit var layAppBar: AppBarLayout
    @BindView(R.id.lay_collapsing_toolbar)
    lateinit var layCollapsingToolbar: View
    @BindView(R.id.lay_header)
    lateinit var layHeader: MeHeaderLayout
    @BindView(R.id.lay_personal_action_bar)
    lateinit var layActionBar: MeActionBar

    @BindView(R.id.map_view)
    lateinit var mapView: JMapView
    @BindView(R.id.lay_snake)
    lateinit var laySnake: SnakeRelativeLayout
    @BindView(R.id.follow)
    lateinit var btnFollow: MeFollowButton

    @BindView(R.id.lay_nested_refresh)
    lateinit var layNestedRefresh: NestedRefreshLayout

    @BindView(R.id.lay_status_container)
    lateinit var layStatusContainer: ViewGroup
    private lateinit var loadingPresenter: LoadingPresenter
    /**
     * Created only for another user's profile; on the user's own page it stays null, so the safe
     * calls that scroll or slide it do nothing.
     */
    private var followButtonAnimator: SlideAnimator? = null

    private var username: String? = null
    private var isSelf: Boolean = false
    private var refSource: String? = null
    private var postFragment: MePersonalPageFragment? = null

    /**
     * The last profile received; while it is null the UserEvent and UsernameHolder handlers return
     * without doing anything.
     */
    private var userResponse: UserResponse? = null

    /**
     * True while the refresh layout is pulled down; during that time the app bar listener hides
     * the snake images and does not forward offsets to the follow button animator.
     */
    private var pulledDown = false
    private var expanded: Boolean = false

    override fun getLayoutRes(): Int {
        return R.layout.fragment_me
    }

    override fun isPageTrackingEnabled(): Boolean {
        return singleInActivity
    }

    override fun isLoadOnVisible(): Boolean {
        return !singleInActivity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Starts every new instance in the collapsed state, because AppBarOffsetListener ignores
        // offsets in any other state.
        ExpandStateHolder.state = ExpandState.COLLAPSE
    }

    override fun onStart() {
        super.onStart()
        // The map view is given each fragment lifecycle callback in step with the fragment, from
        // onCreate in onRestoreState to onDestroy in onDestroyView.
        mapView.onStart()
    }

    override fun onResume() {
        super.onResume()
        mapView.onResume()
    }

    override fun onPause() {
        super.onPause()
        mapView.onPause()
    }

    override fun onStop() {
        super.onStop()
        mapView.onStop()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Unregistered with the view, as registered in initView, so events after the view is
        // gone are not delivered to it.
        EventBusHelper.unregister(this)
        mapView.onDestroy()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        mapView.onLowMemory()
    }

    override fun handleIntent(intent: Intent) {
        // The bundle is read through withArguments; the fallback below only fills username if that
        // left it null.
        withArguments(ActionCallback {
            it.apply {
                refSource = getString("ref")
                username = getString("id")
                singleInActivity = getBoolean("single_in_activity", false)
            }
        })

        // With no "id" argument the current user's username is used, which makes isSelf true and
        // selects fetchCurrentUser in profileSource.
        username = username ?: UserManager.instance().user.username
        isSelf = UserManager.instance().isCurrentUsername(username)
    }

    override fun initView(view: View) {
        EventBusHelper.register(this)
        // The callback given to the presenter reloads the profile, so a retry from the status
        // container follows the same path as a pull-to-refresh.
        loadingPresenter = LoadingPresenter(layStatusContainer) { loadProfile() }
        if (!isSelf) {
            followButtonAnimator = SlideAnimator(btnFollow)
        }
        setupToolbar()
        layAppBar.addOnOffsetChangedListener(AppBarOffsetListener(this))
        layNestedRefresh.setRefreshStartOffset(StatusBarUtils.getStatusBarHeight())
        layNestedRefresh.setOnRefreshOffsetListener(RefreshOffsetListener(layNestedRefresh, this))
        layNestedRefresh.setOnRefreshListener { loadProfile() }
        // The snake layout's top image forwards clicks and long clicks to the avatar, so both run
        // the avatar's own handlers.
        laySnake.setTopIvClickAction { layHeader.ivAvatar.performClick() }
        laySnake.setTopIvLongClickAction { layHeader.ivAvatar.performLongClick() }
        if (!isLoadOnVisible()) {
            loadContent()
        }
    }

    /**
     * Expands the app bar and shows the refresh indicator; loadProfile's doOnTerminate is what
     * finishes it.
     */
    override fun loadData() {
        super.loadData()
        resetScrollState()
        layNestedRefresh.startRefreshing()
    }

    override fun onRestoreState(savedInstanceState: Bundle?) {
        super.onRestoreState(savedInstanceState)
        mapView.onCreate(savedInstanceState)
        // The map is sized to centerOffset and moved up by sideOffset. The card's minimum height
        // is the remainder below 250dp; for example, with centerOffset 1200, sideOffset 200 and
        // dip(250) = 750, it is 1200 - 200 - 750 = 250.
        mapView.updateSize(height = MapHelper.centerOffset)
        mapView.updateMargin(top = -MapHelper.sideOffset)
        mapView.canTouch = false
        layHeader.layCard.minHeight = MapHelper.centerOffset - MapHelper.sideOffset - activity!!.dip(250)
    }

    override fun loadContent() {
        loadProfile()

        // The snake images can only be placed once the avatar has a layout, so this listener waits
        // for the first layout pass and removes itself, running only once.
        layHeader.ivAvatar.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                v.removeOnLayoutChangeListener(this)
                laySnake.positionAround(layHeader.ivAvatar)
            }
        })
    }

    private fun loadProfile() {
        // A failure hides the loading view, and success or failure both finish the refresh
        // indicator. On success the response is stored, header, action bar and snake are bound,
        // the post fragment is shown and the status container is hidden.
        profileSource()
                .doOnSubscribe { loadingPresenter.showLoading() }
                .doOnError { loadingPresenter.hideLoading() }
                .doOnTerminate { layNestedRefresh.finishRefreshing() }
                .doOnNext {
                    userResponse = it
                    renderUser(it.user)
                    showPostFragment(it.user)
                    if (!isSelf) {
                        btnFollow.bindUser(it.user)
                    }
                    loadingPresenter.hideContainer()
                }
                .bindLifecycle(fragment())
                .subscribe()

        if (!footprintLoaded) {
            AccountApi.getFootprint(username)
                    .map { it.data }
                    .doOnNext { footprint ->
                        footprintLoaded = true
                        this.footprint = footprint
                        MapHelper.showFootprint(mapView, footprint)
                        layActionBar.ivOpenMap.visibility = View.VISIBLE
                        // The map-detail click is subscribed only here, so it exists only after a
                        // footprint has loaded; the footprintLoaded guard keeps it to one
                        // subscription.
                        layActionBar.ivOpenMap.clicks()
                                .bindLifecycle(this)
                                .subscribe { Navigator.openMapDetail(requireActivity(), footprint, UserManager.getInstance().isCurrentUsername(username)) }
                    }
                    .bindLifecycle(this)
                    .subscribe()
        }

        if (!visitLoaded) {
            UserApi.visitUser(username)
                    .doOnNext {
                        visitLoaded = true
                    }
                    .bindLifecycle(this)
                    .subscribe()
        }
    }

    private fun setupToolbar() {
        // Collapsing stops at the combined bar height, so the action bar, padded by padToolbar,
        // stays visible when fully collapsed.
        layCollapsingToolbar.minimumHeight = StatusBarUtils.getTotalBarHeight()
        StatusBarUtils.padToolbar(layActionBar)
        layActionBar.setup(!singleInActivity)
    }

    private fun renderUser(user: User) {
        layHeader.bind(user)

        layActionBar.setUser(user)
        // Each renderUser call adds another click subscription to the action bar; any click
        // expands the app bar back to the top.
        layActionBar.clicks()
                .bindLifecycle(fragment())
                .subscribe { resetScrollState() }

        bindSnakeUser(user)
    }

    private fun showPostFragment(user: User) {
        // The child fragment is added once, and later loads only call loadIfVisible on it. Its
        // scroll offsets drive the follow button slide, which does nothing on the user's own page.
        if (postFragment == null) {
            val fragment = MePersonalPageFragment().withArguments(
                    "username" to user.username
            )
            postFragment = fragment
            childFragmentManager
                    .beginTransaction()
                    .add(R.id.lay_post_container, fragment)
                    .commit()

            fragment.setScrollListener {
                followButtonAnimator?.animateSlide(it)
            }
        }
        postFragment!!.loadIfVisible()
    }

    private fun bindSnakeUser(user: User) {
        laySnake.setUser(user)
        setSnakeImagesVisible(true)
    }

    private fun setSnakeImagesVisible(visible: Boolean) {
        // The avatar and the snake images are shown alternately: the avatar is invisible while the
        // snake images are shown, and the reverse.
        layHeader.ivAvatar.setVisibleOrInvisible {
            !visible
        }
        laySnake.setImageViewsVisibility(visible)
    }

    /**
     * 重置滚动状态
     * 包括 app bar 与 post fragment
     */
    private fun resetScrollState() {
        layAppBar.setExpanded(true, true)
        postFragment?.dispatchRefresh(null)
    }

    private fun profileSource(response: UserResponse? = null): Observable<UserResponse> {
        // A given response is replayed through Observable.just. Otherwise the current user is
        // fetched for the user's own page, or the profile of username for anyone else.
        return when {
            response != null -> Observable.just(response)
            isSelf -> AccountApi.fetchCurrentUser()
            else -> AccountApi.getProfile(username)
        }
    }

    private fun refreshProfile() {
        // Unlike loadProfile, this shows no loading state and does not touch the refresh layout;
        // it only rebinds the header stats.
        profileSource()
                .bindLifecycle(fragment())
                .subscribe {
                    layHeader.bindStats(it.user)
                }
    }

    @Subscribe
    fun onEvent(e: UserEvent) {
        userResponse?.apply {
            // On another user's page, events about any other user are ignored, compared with
            // equals on the stored user. Afterwards the follow button fades in if that user is not
            // followed; otherwise the action bar's more menu is rebuilt for the followed user.
            if (!isSelf && (user == null || user != e.user)) {
                return
            }

            refreshProfile()

            if (!isSelf) {
                if (!e.user.following) {
                    ViewAnimUtils.fadeIn(btnFollow)
                } else {
                    layActionBar.setupMore(e.user)
                }
            }
        }
    }

    @Subscribe
    fun onEvent(blockOption: BlockOption) {
        // The block option's label is matched against this page's username, and stats are
        // refreshed only when the option is selected.
        if (username.equals(blockOption.label) && blockOption.selected) {
            refreshProfile()
        }
    }

    @Subscribe
    fun onEvent(e: UserUpdateEvent) {
        // On the user's own page an update with changed false sets the ref and username, and
        // clears postFragment so loadProfile adds a new child fragment. The footprint and visit
        // flags are not reset, so those requests are not made again.
        if (isSelf && !e.changed) {
            e.userResponse.user.ref = refSource
            username = e.userResponse.user.username
            postFragment = null
            loadProfile()
        }
    }

    @Subscribe
    fun onEvent(flag: PersonalFlag) {
        if (isSelf) {
            loadProfile()
        }
    }

    @Subscribe
    fun onEvent(e: StoryAddOrDeleteEvent) {
        if (isSelf) {
            loadProfile()
        }
    }

    @Subscribe
    fun onEvent(e: UsernameHolder) {
        // This applies only to another user's page with a matching username. The unread-stories
        // flag is cleared locally and the avatar and snake are rebound without a network call.
        userResponse?.takeIf { e.username == username && !isSelf }?.let {
            it.user.hasUnreadStories = false
            layHeader.bindAvatar(it.user)
            laySnake.setUser(it.user)
        }
    }

    @Subscribe
    fun onEvent(holder: FlagHolder) {
        val card = layHeader.layCard
        resetScrollState()
        layActionBar.setHighlighted(false)
        if (holder.enabled) {
            setSnakeImagesVisible(false)
            layHeader.setCollapseProgress(1f)
        }
        // The last argument is the space left below the card, at least 10dp; with content 1800,
        // map 1200 and card 900, it is max(dip(10), -300) = dip(10).
        layHeader.setJoinedVisible(holder.enabled, UserManager.getInstance().isCurrentUsername(username), Math.max(activity!!.dip(10), DisplayUtil.contentHeight - mapView.height - card.height))

        layActionBar.setControlsVisible(holder.enabled)
        // This is how far the card and map together exceed the content height; with the numbers
        // above it is 900 + 1200 - 1800 = 300.
        val underguard = Math.max(0, card.height + mapView.height - DisplayUtil.contentHeight)

        val topMargin = (card.layoutParams as ViewGroup.MarginLayoutParams).topMargin
        val targetTopMargin: Int
        if (holder.enabled) {
            // When expanded, the card drops to just above the map's bottom edge, for example 1200
            // - 90 - 300 = 810 with dip(30) = 90. When collapsed, it returns to the 250dp offset
            // also used by RefreshOffsetListener at rest.
            targetTopMargin = mapView.height - activity!!.dip(30) - underguard
        } else {
            targetTopMargin = activity!!.dip(250)
        }

        val CardAnim = ValueAnimator.ofInt(topMargin, targetTopMargin)
        CardAnim.addUpdateListener(CardMarginListener(card))
        CardAnim.start()

        val mapTopMargin = (mapView.layoutParams as ViewGroup.MarginLayoutParams).topMargin
        // The unary minus applies to the whole if expression: the map rises by underguard when
        // expanded, or by sideOffset when collapsed, as set in onRestoreState.
        val targetMapTopMargin = -if (holder.enabled) underguard else MapHelper.sideOffset

        val mapAnim = ValueAnimator.ofInt(mapTopMargin, targetMapTopMargin)
        mapAnim.addUpdateListener {
            val topMargin = it.animatedValue as Int
            // The state is set to ANIMATING on every frame, so app bar offsets are ignored for the
            // whole animation.
            ExpandStateHolder.state = ExpandState.ANIMATING
            mapView.updateMargin(top = topMargin)
        }
        mapAnim.start()

        mapAnim.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {
                // The final state is chosen only at the end; the snake images come back only when
                // collapsing, since expanding hid them at the start.
                ExpandStateHolder.state = if (holder.enabled) ExpandState.EXPAND else ExpandState.COLLAPSE
                if (!holder.enabled) {
                    setSnakeImagesVisible(true)
                }
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })
    }

    /**
     * Only reacts in the COLLAPSE state. verticalOffset is zero or negative, so its absolute value
     * measures the collapse. The page counts as expanded when the header callback says so or when
     * the bar is fully scrolled. Snake images are shown only within 5px of the top, after the
     * status container is gone and while not pulled down.
     */
    private class AppBarOffsetListener(private val fragment: MeFragment) : AppBarLayout.OnOffsetChangedListener {
        override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
            if (ExpandStateHolder.state != ExpandState.COLLAPSE) {
                return
            }

            val positiveOffset = Math.abs(verticalOffset)
            fragment.layHeader.updateCollapse(positiveOffset) { result: Boolean ->
                fragment.expanded = result || positiveOffset >= fragment.layAppBar.totalScrollRange
                fragment.layActionBar.setHighlighted(fragment.expanded)
            }

            fragment.setSnakeImagesVisible(positiveOffset < 5 && fragment.layStatusContainer.visibility == View.GONE && !fragment.pulledDown)

            if (!fragment.pulledDown) {
                fragment.followButtonAnimator?.onScroll(verticalOffset)
            }
        }
    }

    /**
     * Pulling moves the card down by the full offset and the map by half of it; at offset 100 the
     * card's top margin is dip(250) + 100 and the map's is -sideOffset + 50.
     */
    private class RefreshOffsetListener(private val layout: NestedRefreshLayout, private val fragment: MeFragment) : (Int) -> Unit {

        override fun invoke(offset: Int) {
            fragment.pulledDown = offset > 0
            val cardMargin = layout.context.dip(250) + offset
            fragment.layHeader.layCard.updateMargin(top = cardMargin)
            fragment.mapView.updateMargin(top = -MapHelper.sideOffset + offset / 2)
        }
    }

    /**
     * Applies each animated value of the FlagHolder card animation to the card's top margin.
     */
    private class CardMarginListener constructor(private val layout: ConstraintLayout) : ValueAnimator.AnimatorUpdateListener {
        override fun onAnimationUpdate(animation: ValueAnimator) {
            val topMargin = animation.animatedValue as Int
            layout.updateMargin(top = topMargin)
        }
    }
}
