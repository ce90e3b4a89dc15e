/*
 * Shows a user's profile page: a collapsing header with avatar, background and portrait cards
 * above a pager of child lists run by PersonalPagerPresenter. buildProfileSource zips the user
 * fetch with the portrait-card fetch so both arrive together. loadProfile then caches the result,
 * binds the header and action bar, and creates or reloads the pager. handleIntent has to run
 * before initView, because isSelf, readOnly and username decide which API, cache and tracking
 * paths are taken. EventBus handlers refresh the header, the cards or the whole profile, and app
 * bar offset changes drive header alpha, toolbar background, blur and the avatar overlay.
 */
package com.weltatix.jike.business.personal.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.core.math.MathUtils
import butterknife.BindView
import com.google.android.material.appbar.AppBarLayout
import com.jakewharton.rxbinding2.view.clicks
import com.weltatix.jike.business.unread.MeEntryRepository
import com.weltatix.jike.business.personal.domain.PersonalCacheStore
import com.weltatix.jike.business.personal.domain.PersonalFlag
import com.weltatix.jike.business.personal.widget.PersonalActionBarLayout
import com.weltatix.jike.business.personal.widget.PersonalHeaderBackgroundLayout
import com.weltatix.jike.business.personal.widget.PersonalHeaderView
import com.weltatix.jike.business.personal.widget.PersonalToolbarBgImageView
import com.weltatix.jike.business.setting.ui.block.option.BlockOption
import com.weltatix.jike.business.story.tag.StoryAddOrDeleteEvent
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.contract.PageTrack
import com.weltatix.jike.data.server.meta.personal.BasePortraitCard
import com.weltatix.jike.data.server.meta.personal.StoryPortraitCard
import com.weltatix.jike.data.server.meta.user.User
import com.weltatix.jike.data.server.response.user.UserResponse
import com.weltatix.jike.event.UserEvent
import com.weltatix.jike.event.UserUpdateEvent
import com.weltatix.jike.event.UsernameHolder
import com.weltatix.jike.global.UserManager
import com.weltatix.jike.global.bus.EventBusHelper
import com.weltatix.jike.helper.StatusBarUtils
import com.weltatix.jike.helper.bindLifecycle
import com.weltatix.jike.model.api.AccountApi
import com.weltatix.jike.model.api.MiscApi
import com.weltatix.jike.model.api.RgTrackEvent
import com.weltatix.jike.model.api.UserApi
import com.weltatix.jike.ui.page.PageNameProvider
import com.weltatix.jike.view.widget.nestedscroll.NestedRefreshLayout
import com.weltatix.jike.view.widget.snake.SnakeRelativeLayout
import com.weltatix.jike.widget.view.ViewDecorator
import io.belvinor.android.sdk.attr.dip
import io.belvinor.android.sdk.collection.replace
import io.belvinor.android.sdk.core.view.setVisibleOrInvisible
import io.belvinor.android.sdk.core.view.updateMargin
import io.belvinor.jellow.R
import io.reactivex.Observable
import io.reactivex.rxkotlin.zipWith
import org.greenrobot.eventbus.Subscribe
import kotlin.math.abs
import com.weltatix.jike.ui.fragment.BaseFragment

class PersonalFragment : BaseFragment() {

    /**
     * Profile to show; falls back to the signed-in user's name when no "id" argument is given.
     */
    private var username: String? = null
    private var ref: String? = null
    /**
     * True when username belongs to the signed-in user; it selects fetchCurrentUser over
     * getProfile and gates the own-page event handlers.
     */
    private var isSelf: Boolean = false
    /**
     * Last response stored by applyUserResponse; the event handlers return early while it is still
     * null.
     */
    private var userResponse: UserResponse? = null
    /**
     * Only set for other users' pages; loadProfile then taps the follow button once the loaded
     * user shows as not followed.
     */
    private var autoFollow = false

    /**
     * Recomputed on every app bar offset change inside the checkCollapsed callback; true when that
     * callback reports visible or the bar is fully collapsed.
     */
    private var singleInActivity: Boolean = false
    /**
     * Read from the "single_in_activity" argument; when true, the cache, badge and visibility
     * forwarding are skipped, content loads in initView, and page tracking is on.
     */
    private var readOnly = false
    /**
     * True while the pull-to-refresh offset is positive, which keeps the overlay images hidden.
     */
    private var scrollLocked: Boolean = false

    @BindView(io.belvinor.jellow.R.id.lay_app_bar)
    lateinit var layAppBar: AppBarLayout
    @BindView(io.belvinor.jellow.R.id.lay_collapsing_toolbar)
    lateinit var layCollapsingToolbar: View
    @BindView(io.belvinor.jellow.R.id.lay_header)
    lateinit var layHeader: PersonalHeaderView
    @BindView(io.belvinor.jellow.R.id.lay_header_bg)
    lateinit var layHeaderBg: PersonalHeaderBackgroundLayout
    @BindView(io.belvinor.jellow.R.id.lay_nested_refresh)
    lateinit var layNestedRefresh: NestedRefreshLayout
    @BindView(io.belvinor.jellow.R.id.lay_personal_action_bar)
    lateinit var layPersonalActionBar: PersonalActionBarLayout
    @BindView(io.belvinor.jellow.R.id.lay_snake)
    lateinit var laySnake: SnakeRelativeLayout
    @BindView(io.belvinor.jellow.R.id.lay_tab)
    lateinit var layTab: View
    @BindView(io.belvinor.jellow.R.id.lay_status_container)
    lateinit var layStatusContainer: ViewGroup
    @BindView(io.belvinor.jellow.R.id.iv_toolbar_bg)
    lateinit var ivToolbarBg: PersonalToolbarBgImageView
    @BindView(io.belvinor.jellow.R.id.iv_toolbar_shadow)
    lateinit var toolbarShadow: View

    /**
     * One-shot animation flag: bindPortraitCards applies it to the first card of a batch only,
     * then sets it to null. If that first card is not a StoryPortraitCard, the flag is consumed
     * without effect.
     */
    private var showAnim: Boolean? = null

    /**
     * Built on the first successful load by showController; a UserUpdateEvent sets it to null so
     * the next load builds a new pager.
     */
    private var controller: PersonalPagerPresenter? = null
    private lateinit var loadingPresenter: LoadingPresenter

    private val headerBinder = HeaderBackgroundBinder(this)

    /**
     * Replaced by bindPortraitCards and read by the header, the cache save and the card tracking.
     */
    private val portraitCards = mutableListOf<BasePortraitCard>()

    /**
     * Keeps the profile_card track to at most one send per fragment instance.
     */
    private var trackSent = false

    /**
     * Called to do initial creation of a fragment.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registering here and unregistering in onDestroy keeps the @Subscribe handlers active for
        // the fragment's whole lifetime, not just while its view exists.
        EventBusHelper.register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusHelper.unregister(this)
    }

    override fun handleIntent(intent: Intent) {
        withArguments { arg ->
            ref = arg.getString("ref")
            username = arg.getString("id")
            readOnly = arg.getBoolean("single_in_activity", false)
            showAnim = arg.getBoolean("has_unread_stories", false)
        }
        if (username == null) {
            username = UserManager.getInstance().user.username
        }
        // Evaluated after the fallback above, so a missing "id" always yields an own page.
        isSelf = UserManager.getInstance().isCurrentUsername(username)

        if (!isSelf) {
            // Case-insensitive comparison, so "TRUE" also enables auto-follow.
            autoFollow = "true".equals(intent.getStringExtra("autoFollow"), true)
        }
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_personal
    }

    override fun initView(view: View) {
        trackPageView()
        initToolbar()
        layAppBar.addOnOffsetChangedListener(AppBarOffsetListener())
        laySnake.setTopIvClickAction { layHeader.ivAvatar.performClick() }

        (layHeader.attachedView as MutableList<View>).apply {
            add(layHeaderBg)
            add(ivToolbarBg)
        }
        // The retry action in the status container reloads the whole profile.
        loadingPresenter = LoadingPresenter(layStatusContainer) { loadProfile() }
        layNestedRefresh.setRefreshStartOffset(StatusBarUtils.getStatusBarHeight())
        // The base top margin is captured once, so each refresh offset is added to the original
        // value instead of accumulating; with a base of 40 and an offset of 12 the margin is 52,
        // and an offset of 0 restores 40.
        val headerPaddingTop = (layHeader.ivAvatar.layoutParams as ViewGroup.MarginLayoutParams).topMargin
        layNestedRefresh.setOnRefreshOffsetListener { offset ->
            scrollLocked = offset > 0
            layHeader.ivAvatar.updateMargin(top = headerPaddingTop + offset)
        }
        layNestedRefresh.setOnRefreshListener { loadProfile() }

        // The listener removes itself after the first layout pass, so the overlay is matched to
        // the avatar only once its real size is known.
        layHeader.ivAvatar.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(view: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                view.removeOnLayoutChangeListener(this)
                laySnake.matchSizeTo(layHeader.ivAvatar)
            }
        })

        // Outside read-only mode, the cached profile and cards are bound right away, before the
        // network result arrives.
        if (!readOnly) {
            MeEntryRepository.observeShowNew().bindLifecycle(this).subscribe({
                layPersonalActionBar.badge.visibility = if (it) View.VISIBLE else View.GONE
            })
            PersonalCacheStore.load { cache ->
                portraitCards.replace(cache.cards)
                cache.userResponse?.let { bindProfile(it) }
            }
        }
        // read only life circle: onCreateView -> initView -> loadContent
        if (!isLoadOnVisible) loadContent()
    }

    override fun loadContent() {
        loadProfile()
    }

    /**
     * Expands the app bar without animation and asks the current child page to refresh if it is
     * visible.
     */
    override fun refresh() {
        layNestedRefresh.startRefreshing()
        layAppBar.setExpanded(true, false)
        controller?.getCurrentFragment()?.refreshIfVisible()
    }

    private fun initToolbar() {
        // The collapsed height is getTotalBarHeight plus 10dp; for example, 80px at density 3
        // gives 110px.
        val barHeight = StatusBarUtils.getTotalBarHeight()
        layCollapsingToolbar.minimumHeight = barHeight + activity!!.dip(10)

        StatusBarUtils.padToolbar(layPersonalActionBar)
        layPersonalActionBar.setup(!readOnly)

        ViewDecorator.newCornerFill(R.color.jike_background_white)
                .setRadius(10f)
                .setCornerFlags(3)
                .bind(layTab)
    }

    private fun bindUserActionBar(b: User) {
        layPersonalActionBar.setUser(b)

        layPersonalActionBar.clicks()
                .bindLifecycle(asBaseFragment())
                .subscribe { expandAppBarAndController() }
    }

    private fun bindSnakeUser(user: User) {
        laySnake.setUser(user)
        setSnakeImagesVisible(true)
    }

    /**
     * When profileRes is given, the user fetch is skipped but portrait cards are still fetched. An
     * error hides the loading view, and the refresh spinner stops after either outcome.
     */
    private fun loadProfile(profileRes: UserResponse? = null) {
        buildProfileSource(profileRes)
                .doOnSubscribe { loadingPresenter.showLoading() }
                .doOnError { loadingPresenter.hideLoading() }
                .doAfterTerminate { layNestedRefresh.finishRefreshing() }
                .doOnNext {
                    loadingPresenter.hideContainer()
                    applyUserResponse(it)
                    bindProfile(it, true)
                    showController(it.user)
                    if (autoFollow && !it.user.following) {
                        layHeader.btnFollow.performClick()
                    }
                    // Joins each card's trackInfo with commas inside brackets, so two cards give
                    // "[a,b]"; cards without trackInfo are dropped.
                    if (!trackSent && portraitCards.isNotEmpty()) {
                        //send track info
                        val trackInfoJsonStr = portraitCards.mapNotNull { it.trackInfo }.joinToString(",")
                        ServiceHub.statService.trackClickArgs(
                                PageTrack.FACTORY.of("profile_card", currentPageName)
                                        .addParam("track_info".to("[$trackInfoJsonStr]")))
                        trackSent = true
                    }
                }
                .bindLifecycle(asBaseFragment()).subscribe()
    }

    /**
     * Does nothing before the first profile has been applied; otherwise the next card batch
     * animates its first story card.
     */
    fun reloadWithAnim() {
        showAnim = true
        userResponse?.let { loadPortraitCards(it.user) }
    }

    private fun applyUserResponse(userRes: UserResponse) {
        userRes.user.ref = ref
        userResponse = userRes
        // Saves portraitCards, which buildProfileSource has already replaced by the time doOnNext
        // runs, so the cache holds the matching cards.
        if (!readOnly) PersonalCacheStore.save(userRes, portraitCards)
    }

    /**
     * The first call builds the presenter on the fragment's view and child fragment manager; later
     * calls only reload its second page.
     */
    private fun showController(b: User) {
        if (controller == null) {
            val presenter = object : PersonalPagerPresenter(rgActivity, b) {
                // In read-only mode the pager always counts as visible.
                override fun isParentVisible(): Boolean {
                    return readOnly || isUserVisible
                }
            }
            presenter.bindView(requireView(), childFragmentManager)
            controller = presenter
        } else {
            controller!!.reloadSecondPage()
        }
    }

    val user: User?
        get() = userResponse?.user

    /**
     * Avatar and overlay images take turns: visible=true makes the avatar invisible, keeping its
     * layout space, and shows the overlay images.
     */
    private fun setSnakeImagesVisible(visible: Boolean) {
        layHeader.ivAvatar.setVisibleOrInvisible { !visible }
        laySnake.setImageViewsVisibility(visible)
    }

    private fun expandAppBarAndController() {
        layAppBar.setExpanded(true, true)
        controller?.dispatchFragmentEvent(null)
    }

    /**
     * anim is true only for network loads from loadProfile; cache and PersonalFlag binds run
     * without animation.
     */
    private fun bindProfile(r: UserResponse, anim: Boolean = false) {
        bindUserActionBar(r.user)
        bindSnakeUser(r.user)
        headerBinder.bindBackground(r.user, layHeaderBg, ivToolbarBg)
        layHeader.bindUserResponse(r, anim)
        layHeader.bindPortraitCards(portraitCards)
    }

    /**
     * Refetches both user and cards but rebinds only the stats, although the map step in
     * buildProfileSource still replaces portraitCards.
     */
    private fun refreshHeader() {
        buildProfileSource()
                .bindLifecycle(asBaseFragment()).subscribe { layHeader.bindStats(it.user) }
    }

    @Subscribe
    fun onEvent(flag: PersonalFlag) {
        // Only own pages react to PersonalFlag.
        if (!isSelf) return
        buildProfileSource()
                .bindLifecycle(asBaseFragment()).subscribe {
                    applyUserResponse(it)
                    bindProfile(it)
                    controller?.reloadSecondPage()
                }
    }

    @Subscribe
    fun onEvent(username: UsernameHolder) {
        val profile = userResponse ?: return
        // Reloads cards only when the event names the other user shown here.
        if (username.username == this.username && !isSelf) {
            loadPortraitCards(profile.user)
        }
    }

    @Subscribe
    fun onEvent(ev: StoryAddOrDeleteEvent) {
        val profile = userResponse ?: return
        // On an own page, an added story arms the animation flag before the cards reload.
        if (isSelf) {
            if (ev.isAdd) showAnim = true
            loadPortraitCards(profile.user)
        }
    }

    private fun loadPortraitCards(b: User) {
        // Fetches cards for the current username and rebinds the header with the result.
        UserApi.getPortraitCards(username)
                .doOnNext {
                    bindPortraitCards(b, it)
                    layHeader.bindPortraitCards(portraitCards)
                }
                .bindLifecycle(asBaseFragment()).subscribe()
    }

    @Subscribe
    fun onEvent(event: UserUpdateEvent) {
        // Applies only to own pages with event.changed false: it adopts the new username, drops
        // the pager so showController rebuilds it, and loads from the given response instead of
        // fetching the user.
        if (isSelf && !event.changed) {
            event.userResponse.user.ref = ref
            username = event.userResponse.user.username
            // destroy controller
            controller = null
            loadProfile(event.userResponse)
        }
    }

    @Subscribe
    fun onEvent(ev: UserEvent) {
        val profile = userResponse ?: return
        // Own pages refresh on any UserEvent, and other pages only when the event's user equals
        // the shown user.
        if (isSelf || profile.user?.equals(ev.user) == true)
            refreshHeader()
    }

    @Subscribe
    fun onEvent(o: BlockOption) {
        // A selected BlockOption whose label equals this username refreshes the header stats.
        if (username.equals(o.label) && o.selected) {
            refreshHeader()
        }
    }

    /**
     * zipWith waits for both sources. Card fetch errors become an empty list, so cards alone never
     * fail the profile, while a user fetch error reaches the caller's doOnError. The map step
     * replaces portraitCards before any downstream doOnNext runs.
     */
    private fun buildProfileSource(profileRes: UserResponse? = null): Observable<UserResponse> {
        val userSource = (profileRes?.let { Observable.just(it) }
                ?: if (isSelf) AccountApi.fetchCurrentUser() else AccountApi.getProfile(username))
        val pcSource = UserApi.getPortraitCards(username).onErrorReturnItem(listOf())
        return userSource.zipWith(pcSource)
                .map {
                    bindPortraitCards(it.first.user, it.second)
                    it.first
                }
    }

    private fun bindPortraitCards(b: User, cards: List<BasePortraitCard>) {
        val t = portraitCards
        // Each card gets the owning user before the list is replaced.
        cards.forEach { card ->
            card.user = b
            showAnim?.let { anim ->
                (card as? StoryPortraitCard)?.showAnim = anim
                showAnim = null
            }
        }
        t.replace(cards)
    }

    /**
     * Visibility is forwarded to the pager only outside read-only mode.
     */
    override fun onUserVisibleChanged(visible: Boolean) {
        super.onUserVisibleChanged(visible)
        if (!readOnly) {
            controller?.setUserVisible(visible)
        }
    }

    override fun isPageTrackingEnabled(): Boolean {
        return readOnly
    }

    /**
     * Read-only pages load during initView; others wait until they become visible.
     */
    override fun isLoadOnVisible(): Boolean {
        return !readOnly
    }

    private fun trackPageView() {
        // Only other users' pages send APP_VIEW_SCREEN, with the username as extra_id; isSelf is
        // already set because handleIntent runs first.
        if (!isSelf) {
            MiscApi.trackEvents(RgTrackEvent.event("APP_VIEW_SCREEN")
                    .properties("url".to("PERSONAL_PAGE"),
                            "extra_id".to(username)))
                    .bindLifecycle(asBaseFragment()).subscribe()
        }
    }

    override fun asPageNameProvider(): PageNameProvider {
        // Page names come from the current child page, with PageInfo as the fallback before the
        // pager exists.
        return controller?.getCurrentFragment() ?: PageInfo()
    }

    private inner class AppBarOffsetListener : AppBarLayout.OnOffsetChangedListener {

        override fun onOffsetChanged(appBarLayout: AppBarLayout, i: Int) {
            // AppBarLayout reports offsets from 0 down to minus totalScrollRange; abs turns them
            // into 0 up to the range.
            val offset = abs(i)
            layHeader.checkCollapsed(offset) { visible ->
                singleInActivity = visible || offset >= layAppBar.totalScrollRange

                layHeader.updateChildrenAlpha(offset + StatusBarUtils.getStatusBarHeight().toFloat(), singleInActivity!!)
                layPersonalActionBar.setUserInfoVisible(singleInActivity!!)
                ivToolbarBg.setToolbarVisible(singleInActivity!! && layHeader.layPortraitCard.visibility == View.VISIBLE, layHeaderBg.top)
                toolbarShadow.setVisibleOrInvisible { offset >= layAppBar.totalScrollRange }
            }

            // Blur ratio is the offset over the scroll range minus the card height, clamped to
            // 0–1; with a range of 600 and a card height of 200, an offset of 100 gives 0.25, and
            // 400 or more gives 1.
            layHeaderBg.setBlurAlpha(MathUtils.clamp(offset.toFloat() / (layAppBar.totalScrollRange - layHeader.layPortraitCard.height), 0f, 1f))

            // Overlay images show only near the top (under 5px), with no recommend row, no status
            // container and no active pull.
            setSnakeImagesVisible(offset < 5
                    && layHeader.layRecommendUser.visibility == View.GONE
                    && layStatusContainer.visibility == View.GONE
                    && !scrollLocked)
            controller?.refreshListFragment()
        }
    }

    /**
     * Fallback provider that names the page PERSONAL_PAGE.
     */
    private class PageInfo : PageNameProvider {

        override fun getSourcePageName(): String {
            return currentPageName
        }

        override fun getCurrentPageName(): String {
            return "PERSONAL_PAGE"
        }
    }
}
