/*
 * Runs the search screen: a search bar placed in the toolbar sends typed text either to an
 * optional suggestion panel or straight into the tab pager, and a start-page controller is shown
 * or hidden around each search. checkIntent reads the search options from the intent and builds
 * the pager presenter. setupContent then wires up the panel, the start page and the bar, so both
 * must run before the bar is used. The current query, a one-shot tab index from a new intent and a
 * deferred start-page check are shared by the bar callbacks, the lifecycle methods and the
 * event-bus handler.
 */
package com.weltatix.jike.business.search.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.widget.Toolbar
import com.weltatix.jike.business.search.model.SearchParam
import com.weltatix.jike.business.search.event.TopicSuggestion
import com.weltatix.jike.business.search.ui.startpage.StartPageController
import com.weltatix.jike.business.search.ui.suggestion.SuggestionPanel
import com.weltatix.jike.core.function.ActionCallback
import com.weltatix.jike.core.function.VoidCallback
import com.weltatix.jike.core.util.KeyboardUtil
import com.weltatix.jike.core.util.ResUtil
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.global.bus.EventBusHelper
import com.weltatix.jike.helper.StatusBarUtils
import com.weltatix.jike.ui.activity.ViewCacheActivity
import com.weltatix.jike.ui.page.PageNameProvider
import com.weltatix.jike.view.widget.SearchActionBarLayout
import io.belvinor.jellow.R
import org.greenrobot.eventbus.Subscribe

open class SearchActivity : ViewCacheActivity() {

    protected lateinit var searchOption: SearchParam

    private lateinit var pagerPresenter: SearchTabPresenter
    private lateinit var searchStartPagePresenter: StartPageController
    /**
     * Null unless the options are open; with no panel, typed text searches the pager directly.
     */
    private var searchPresenter: SuggestionPanel? = null

    /**
     * Last keyword sent to the pager; doSearch skips a keyword equal to it.
     */
    private var query: String? = null
    private var actionBarLayout: SearchActionBarLayout? = null

    /**
     * Tab index carried from onNewIntent into the next doSearch only; -1 means none.
     */
    private var pendingTabIndex = -1
    /**
     * Start-page check still waiting to succeed; onResume retries it.
     */
    private var pendingCheck: (() -> Boolean)? = null

    override fun getLayoutResId(): Int = R.layout.activity_search

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBusHelper.register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusHelper.unregister(this)
        // The guard keeps destroy from failing when checkIntent never assigned the presenter.
        if (this::pagerPresenter.isInitialized) pagerPresenter.unregister()
    }

    override fun checkIntent(intent: Intent): Boolean {
        searchOption = Navigator.getSearchOptionExtra(this.intent)
        pagerPresenter = SearchTabPresenter(context, searchOption)
        return this::searchOption.isInitialized
    }

    override fun shouldShowVideoPlayer(): Boolean = true

    open override fun setupToolbar(toolbar: Toolbar) {
        toolbar.setOnClickListener { onToolbarTap(null) }
        toolbar.setContentInsetsAbsolute(0, 0)
        StatusBarUtils.padToolbar(toolbar)
    }

    override fun initStatusBarState() {
        super.initStatusBarState()
        val container = findViewById<View>(R.id.lay_container)
        StatusBarUtils.setContentTopMargin(container)
    }

    /**
     * When the keyboard reappears with a query still held, suggestions are refreshed for the tab
     * that is showing.
     */
    override fun onKeyboardToggled(shown: Boolean, height: Int) {
        val currentQuery = query
        if (shown && currentQuery != null) {
            searchPresenter?.let {
                val topic = pagerPresenter.currentSearchPageType
                it.search(currentQuery, topic)
            }
        }
    }

    override fun setupContent() {
        if (searchOption.isOpen()) searchPresenter = SuggestionPanel(context as Activity)
        searchStartPagePresenter = StartPageController(context, searchOption)
        pagerPresenter.bindActivity(context as Activity, supportFragmentManager)
        setupSearchBar(VoidCallback {
            // The start page is shown only while isStateSaved() is false, and the closure returns
            // true in that case. Otherwise it stays pending until a later onResume succeeds.
            pendingCheck = {
                val stateSaved = !isStateSaved()
                if (stateSaved) searchStartPagePresenter.showStartPage()
                stateSaved
            }
            if (pendingCheck?.invoke() == true) pendingCheck = null
        })
        val showKeyboard = { actionBarLayout?.let { KeyboardUtil.showKeyboard(it) } }
        // The keyboard opens at once only when showBack is set and the tab is not INTERACT.
        if (searchOption.tab !== SearchParam.SearchTab.INTERACT && searchOption.showBack) showKeyboard()
    }

    override fun onResume() {
        super.onResume()
        if (pendingCheck?.invoke() == true) pendingCheck = null
    }

    private fun setupSearchBar(callback: VoidCallback) {
        val toolbarLayout = SearchActionBarLayout(context)
        toolbarLayout.setOnBackClickListener(View.OnClickListener { onBackPressed() })
        val hint = searchOption.extra.takeUnless { TextUtils.isEmpty(it) }
                ?: ResUtil.getString(R.string.search)
        toolbarLayout.setHint(hint, searchOption.showResult)
        toolbarLayout.setOnQuerySubmitListener(ActionCallback { text ->
            query = null
            doSearch(text as String?, true)
        })
        toolbarLayout.observeQuery().doOnNext {
            if (it.isEmpty()) {
                // Reading this getter runs clearSearch and, if that returns true, revealIfHidden,
                // so clearing the bar also resets the pager and start page.
                isSearching
                query = null
                searchPresenter?.setShown(false)
            } else if (searchPresenter != null) {
                val topic = pagerPresenter.currentSearchPageType
                searchPresenter!!.search(it, topic)
            } else {
                // Without a suggestion panel, each text change searches the pager without
                // committing.
                doSearch(it, false)
            }
        }.subscribe()
        actionBarLayout = toolbarLayout
        mToolbar?.addView(toolbarLayout, Toolbar.LayoutParams(-1, -1))
        val work = object : VoidCallback {
            override fun call() {
                callback.call()
                // After the start-page callback, a preset keyword is put into the bar on a later
                // frame. With no keyword, focus is cleared unless showBack is set.
                if (searchOption.keyword.isNullOrEmpty()) {
                    if (!searchOption.showBack) actionBarLayout?.clearFocus()
                } else {
                    actionBarLayout?.let { layout -> layout.post { layout.setQuery(searchOption.keyword, true) } }
                }
            }
        }

        // With a header, the setup waits for addNightAction's callback; otherwise it runs once the
        // bar has been laid out.
        if (searchOption.withHeader) this.actionBarLayout?.addNightAction { work.call() }
        else this.actionBarLayout?.post { work.call() }
    }

    private fun doSearch(keyword: String?, commit: Boolean) {
        // Null keywords and repeats of the current query are ignored.
        if (keyword == null || TextUtils.equals(keyword, query)) return
        searchPresenter?.setShown(false)
        searchStartPagePresenter.hideStartPage()
        query = keyword
        // For example, after onNewIntent stores 2, this search goes to tab 2 and the reset to -1
        // sends later searches to whatever tab is current.
        val index =
                if (pendingTabIndex >= 0) pendingTabIndex
                else pagerPresenter.getCurrentIndex()
        pagerPresenter.search(keyword, commit, index)
        pendingTabIndex = -1
        if (commit) actionBarLayout?.clearFocus()
    }

    fun applyNightMode() {
        actionBarLayout?.setSearching(true)
    }

    fun collapseActionBar() {
        actionBarLayout?.setSearching(false)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val eventEnd = ev.actionMasked == MotionEvent.ACTION_UP
                || ev.actionMasked == MotionEvent.ACTION_CANCEL
        // Touches ending below the toolbar bottom plus tab height plus thin divider drop the bar's
        // focus. For example, bottom 200 and offset 121 means a lift below a raw y of 321.
        val offset =
                ResUtil.getDimensionPixelSize(R.dimen.tab_height) + resources.getDimensionPixelSize(R.dimen.divider_size_thin)
        val toolbarHeight = mToolbar?.bottom ?: 0
        if (eventEnd && actionBarLayout?.hasFocus() == true && ev.rawY > toolbarHeight + offset) actionBarLayout?.clearFocus()
        return super.dispatchTouchEvent(ev)
    }

    override fun onBackPressed() {
        // The screen stays open when both clearSearch and revealIfHidden report true; the bar's
        // query is cleared instead.
        if (isSearching) actionBarLayout?.setQuery(null, false)
        else super.onBackPressed()
    }

    private val isSearching get() = pagerPresenter.clearSearch() && searchStartPagePresenter.revealIfHidden()

    /**
     * The isInitialized check lets finish run even if the options were never assigned.
     */
    private fun shouldAnimateBack() = this::searchOption.isInitialized && searchOption.withHeader

    override fun finish() {
        val finishWork = {
            super.finish()
            actionBarLayout?.clearFocus()
        }

        // With a header the bar slides out first, then the activity finishes with no window
        // transition.
        if (shouldAnimateBack()) actionBarLayout?.slideOut(object : VoidCallback {
            override fun call() {
                finishWork()
                overridePendingTransition(0, 0)
            }
        })
        else finishWork()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        val option = Navigator.getSearchOptionExtra(intent)
        // A new intent is applied only after the bar exists, and its tab index is stored before
        // setting the keyword so the resulting search can use it.
        if (actionBarLayout != null) {
            option?.let {
                pendingTabIndex = it.getTabIndex()
                actionBarLayout!!.setQuery(it.keyword, true)
            }
        }
    }

    override fun isPageTrackingDisabled(): Boolean {
        // The TOPIC_MESSAGE tab turns off page tracking.
        return searchOption.tab === SearchParam.SearchTab.TOPIC_MESSAGE || super.isPageTrackingDisabled()
    }

    override fun getParentPage(): PageNameProvider? {
        // Null until checkIntent has created the pager presenter.
        return if (this::pagerPresenter.isInitialized) pagerPresenter.getCurrentFragment() else null
    }

    @Suppress("unused")
    @Subscribe
    fun onEvent(event: TopicSuggestion) {
        actionBarLayout ?: return
        // Events whose payload is another object are ignored.
        if (event.payload != this) return
        val link = event.suggestionTopic.link
        // A suggestion with no link is typed into the bar; otherwise its link is opened.
        if (link.isNullOrEmpty())
            actionBarLayout!!.setQuery(event.suggestionTopic.word, true)
        else Navigator.openUrl(context, link)
    }
}
