/*
 * Provides a base list view that pages data from an Observable supplied by subclasses and reports
 * item visibility to the visible ExposureViewHolder items. Loading runs fetch → subscribeData →
 * onDataLoaded or bindFirstPage → adapter. The adapter then reaches onLoadFinished through
 * LoadMoreCallback, which clears isLoading and lets suspended layout resume. Scrolling, item
 * removal and a delayed check after each page call loadMore once the last visible position nears
 * the end. Visibility flows through notifyViewHolders, which pushes the on-screen rect and window
 * visibility to each visible holder.
 */
package com.weltatix.jike.view

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.text.TextUtils
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.core.view.children
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jakewharton.rxbinding2.view.RxView
import com.weltatix.jike.business.core.viewholder.ExposureViewHolder
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.log.Logger
import com.weltatix.jike.core.scaffold.adapter.FakeScrollRecyclerView
import com.weltatix.jike.core.scaffold.adapter.PageSmoothScroller
import com.weltatix.jike.core.util.BarUtil
import com.weltatix.jike.core.util.ContextUtils
import com.weltatix.jike.core.util.DisplayUtil
import com.weltatix.jike.core.util.KeyboardUtil
import com.weltatix.jike.core.util.SystemUtil
import com.weltatix.jike.data.client.ClientItem
import com.weltatix.jike.global.bus.EventBusHelper
import com.weltatix.jike.helper.PlaceholderViews
import com.weltatix.jike.helper.ToastHelper
import com.weltatix.jike.helper.bindLifecycle
import com.weltatix.jike.network.ApiUrl
import com.weltatix.jike.network.ex.HttpException
import com.weltatix.jike.ui.adapter.BaseListAdapter
import com.weltatix.jike.view.animator.ItemAnimator as ListItemAnimator
import com.weltatix.jike.view.callback.LoadMoreCallback
import com.weltatix.jike.view.callback.StateListener
import com.weltatix.jike.video.ui.ScreenStateNotifier
import io.belvinor.android.sdk.attr.dimensionPixelSize
import io.belvinor.jellow.R
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import kotlin.math.min

/**
 * 自动加载下一页数据的 RecyclerView
 */
abstract class LoadMoreRecyclerView<DATA : ClientItem> : FakeScrollRecyclerView, LoadMoreCallback {

    companion object

    private var gestureDetector: GestureDetector? = null

    // 是否正在加载
    var isLoading = false
        private set
    /**
     * Holds the last value accepted by setHasLoadMore; it is forced to false whenever
     * isLoadMoreEnabled is off.
     */
    private var hasLoadMore: Boolean = false
    /**
     * Set by onLayout while layout is suspended; clearLoading consumes it with a single
     * requestLayout.
     */
    private var layoutPending: Boolean = false

    /**
     * 数据更新期间挂起布局，恢复后再请求布局
     */
    var isLayoutSuspended: Boolean = false
        private set
    private var dataListener: StateListener? = null

    /**
     * True only between fetch choosing to prepend a fallback page and the first emission or
     * onLoadFinished; while set, the emitted list is appended with adapter.addData instead of
     * going through onDataLoaded.
     */
    private var initialLoading: Boolean = false
    private var touchBlocked: Boolean = false
    /**
     * The one subscription in flight; subscribeData disposes any previous one before it subscribes
     * again.
     */
    private var loadDisposable: Disposable? = null
    /**
     * Points to the same Disposable as loadDisposable when the request is a refresh, so
     * disposeRefreshTask cancels refreshes but leaves load-more requests alone.
     */
    private var refreshDisposable: Disposable? = null
    private var failureView: TextView? = null
    /**
     * Status of the last failed refresh taken from HttpException, or 0 for any other error;
     * setException shows it.
     */
    private var errorCode: Int = 0
    // 当前是否需要重试
    private var needsRetry = false

    private var visibilityListener: ((visible: Boolean) -> Unit)? = null

    // renamed on the JVM: android-all has a hidden View.isVisibleToUser()
    @get:JvmName("visibleToUser")
    var isVisibleToUser: Boolean = true
        set(value) {
            if (field != value) {
                field = value
                postDelayed({ dispatchWindowVisibility() }, 50)
                visibilityListener?.invoke(value)
            }
            adapter.setLoadingAnimated(isVisibleToUser)
            if (isVisibleToUser) {
                visibleCallback()
            }
        }
    private val isWindowVisible: Boolean
        get() = hasWindowFocus() && isVisibleToUser

    private val globalVisibleRect = Rect()
    private val topVisibleRect = Rect()
    /**
     * Declared as returning Boolean only because postDelayed returns one; the holders are notified
     * 200 ms later so that layout settles first.
     */
    private val visibleCallback: () -> Boolean = {
        postDelayed({
            notifyViewHolders { it.notifyExposure(1, true) }
        }, 200)
    }
    /**
     * Passes the screen-state flag as notify and never re-measures the rect.
     */
    private val windowFocusCallback: (visible: Boolean) -> Unit = {
        handleVisibility(false, it)
    }
    /**
     * True while the scroll offset is less than one content height, e.g. offset 900 with
     * contentHeight 1800.
     */
    open val isNearTop: Boolean
        get() = computeVerticalScrollOffset() < DisplayUtil.contentHeight

    protected open val errorMarginTop: Int
        get() = context.dimensionPixelSize(R.dimen.empty_view_default_margin_top)

    protected open val topOffset: Int
        get() = 0

    /**
     * Example: dataCount 40 and getApiVersion() 20 give min 20, 20 * 3 / 5 = 12, so
     * checkLoadMoreTask loads once the next position is within 12 items of itemCount.
     */
    protected open val prefetchCount: Int
        get() {
            val dataCount = adapter.dataCount()
            return min(dataCount, ApiUrl.getApiVersion()) * 3 / 5
        }
    private val canRefresh: Boolean
        get() = true
    // layout is held back while RecyclerView.suppressLayout(true) is on
    fun isLayoutLocked(): Boolean = isLayoutSuppressed
    protected open val isLoadMoreEnabled: Boolean
        get() = true
    protected open val isAnimationEnabled: Boolean
        get() = true
    protected open val shouldInterceptNavBar
        get() = true

    protected open val hasNextPage: Boolean
        get() = true

    @Suppress("ProtectedInFinal")
    protected open val canLoadMore: Boolean
        get() = isLoadMoreEnabled && hasLoadMore

    constructor(context: Context) : super(context) {
        setupListeners()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setupListeners()
    }

    /**
     * Runs from both constructors, so any subclass override of isAnimationEnabled is read before
     * the subclass's own initializers have run.
     */
    private fun setupListeners() {
        val itemAnimator = object : ListItemAnimator() {
            override fun onRemoveFinished(item: RecyclerView.ViewHolder) {
                (item as? ExposureViewHolder<*>)?.notifyExposure(3, null)
            }

            override fun onAddFinished(item: RecyclerView.ViewHolder) {
                (item as? ExposureViewHolder<*>)?.notifyExposure(4, null)
                visibleCallback()
            }

            // Zero delays let additions start without waiting for removals, moves or changes.
            override fun getAddDelay(removalsPending: Boolean, movesPending: Boolean, changesPending: Boolean): Long {
                return 0
            }

            override fun getRemoveDelay(): Long {
                return 0
            }
        }
        // Change animations are zeroed only when isAnimationEnabled is true; move animations are
        // zeroed in every case.
        if (isAnimationEnabled) {
            itemAnimator.changeDuration = 0
        }
        itemAnimator.moveDuration = 0
        this.itemAnimator = itemAnimator

        addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val lm = linearLayoutManager
                // A scroll counts as forward when it heads toward the end of the data: for a
                // vertical, non-reversed list dy = 12 qualifies, while a reversed layout needs dy
                // < 0.
                val isShowHorizontal = !lm.reverseLayout
                val horizontal = lm.orientation == LinearLayoutManager.HORIZONTAL
                val isShowing = if (isShowHorizontal) {
                    if (horizontal) dx > 0 else dy > 0
                } else {
                    if (horizontal) dx < 0 else dy < 0
                }
                if (isShowing && adapter.isLoadFinished && !isComputingLayout) {
                    checkLoadMoreTask()
                }

                // Any movement on the main axis moves items relative to the window, so holders
                // receive the rect again.
                val visibleChanged = if (horizontal) dx != 0 else dy != 0
                if (visibleChanged) {
                    notifyViewHolders(null)
                }
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Holders hear true only when scrolling settles to idle, and false for dragging or
                // settling.
                forEachViewHolder {
                    it.notifyExposure(1, newState == RecyclerView.SCROLL_STATE_IDLE)
                }
            }
        })

        // Built only when the unwrapped context implements OnGestureListener; dispatchTouchEvent
        // then feeds it every event ahead of normal dispatch.
        gestureDetector = (ContextUtils.unwrapContext(context) as? GestureDetector.OnGestureListener)?.let {
            GestureDetector(context, it)
        }
        // Every layout change re-measures the rect, but holders are notified only when both top
        // and bottom moved and the new top is 0.
        RxView.layoutChangeEvents(this)
                .doOnNext { updateGlobalRect() }
                .filter { it.top() != it.oldTop() && it.bottom() != it.oldBottom() && it.top() == 0 }
                .doOnNext { notifyViewHolders(null) }
                .subscribe()
    }

    fun setVisibilityListener(listener: (visible: Boolean) -> Unit) {
        visibilityListener = listener
        // Called at once with the current value, so the caller gets the state without waiting for
        // a change.
        listener(isVisibleToUser)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        dispatchWindowVisibility()
    }

    private fun dispatchWindowVisibility() {
        forEachViewHolder { it.notifyExposure(2, isWindowVisible) }
    }

    /**
     * Measures the rect lazily; if it is still empty, topVisibleRect keeps its previous value.
     * Each holder then gets the rect, the window visibility and finally the optional block.
     */
    private fun notifyViewHolders(block: ((holder: ExposureViewHolder<*>) -> Unit)?) {
        if (globalVisibleRect.isEmpty) {
            updateGlobalRect()
        }
        if (!globalVisibleRect.isEmpty) {
            topVisibleRect.set(globalVisibleRect)
            // Shrinks the reported area by topOffset pixels from the top; with offset 0 the area
            // matches the global rect.
            topVisibleRect.top += topOffset
        }
        forEachViewHolder {
            it.notifyExposure(0, topVisibleRect)
            it.notifyExposure(2, isWindowVisible)
            block?.invoke(it)
        }
    }

    fun forEachViewHolder(action: (holder: ExposureViewHolder<*>) -> Unit) {
        val lm = linearLayoutManager
        // Only positions from first to last visible are visited; positions with no attached view
        // or a holder of another type are skipped.
        for (idx in lm.findFirstVisibleItemPosition()..lm.findLastVisibleItemPosition()) {
            val itemView = lm.findViewByPosition(idx) ?: continue
            val holder = getChildViewHolder(itemView) as? ExposureViewHolder<*> ?: continue
            action(holder)
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        gestureDetector?.onTouchEvent(ev)
        return super.dispatchTouchEvent(ev)
    }

    override fun onTouchEvent(e: MotionEvent): Boolean {
        // While layout is suspended or touch is blocked, events are consumed and never reach
        // RecyclerView's scrolling logic.
        if (isLayoutSuspended) {
            return true
        }
        if (touchBlocked) {
            return true
        }

        // Any exception from RecyclerView's handling is logged and the event reported unhandled
        // rather than rethrown.
        return try {
            super.onTouchEvent(e)
        } catch (ex: Exception) {
            Logger.logError(ex)
            false
        }
    }

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        // 有导航栏时先收起键盘，并在 300ms 内拦截触摸事件
        if (shouldInterceptNavBar) {
            // Needs the unwrapped context to be an Activity whenever shouldInterceptNavBar is
            // true; any other context makes this cast throw.
            val activity = ContextUtils.unwrapContext(context) as Activity
            if (BarUtil.hasNavigationBar(activity) && !touchBlocked) {
                KeyboardUtil.hideKeyboard(this)
                // Each intercept after the 300 ms window ends hides the keyboard again and
                // restarts the block.
                touchBlocked = true
                postDelayed({ touchBlocked = false }, 300)
            }
        }

        return touchBlocked || super.onInterceptTouchEvent(e)
    }

    /**
     * The retry click resets the adapter before it refreshes, so the new first page replaces what
     * was there. The TextView is kept so setException can write the error into it later.
     */
    protected open fun createFailureView(parent: FrameLayout): View {
        val view = PlaceholderViews.createErrorView(parent) {
            refreshAdapterTask()
        }
        failureView = (SystemUtil.findCachedView(view, R.id.tv_failure) as TextView?)
        // errorMarginTop 与当前上边距不同时，上下边距都改为 errorMarginTop
        val params = view.layoutParams as ViewGroup.MarginLayoutParams
        // Example: errorMarginTop 120 with a current top margin of 0 sets both margins to 120;
        // when they already match, no layout request is made.
        errorMarginTop.takeIf { it != params.topMargin }?.let {
            params.topMargin = it
            params.bottomMargin = it
            view.requestLayout()
        }
        return view
    }

    @SuppressLint("SetTextI18n")
    private fun setException(ex: Throwable) {
        this.failureView?.apply {
            text = "加载不成功，错误: $errorCode"
            // The Throwable is kept in the view's tag next to the message.
            tag = ex
        }
    }

    fun setDataListener(listener: StateListener) {
        this.dataListener = listener
    }

    override fun setHasLoadMore(hasLoadMore: Boolean) {
        if (isLoadMoreEnabled) {
            this.hasLoadMore = hasLoadMore
            // canLoadMore equals the new hasLoadMore here, since this branch runs only with
            // load-more enabled.
            adapter.setHasMore(canLoadMore, false)
        } else {
            this.hasLoadMore = false
        }
    }

    override fun getAdapter(): BaseListAdapter<out ExposureViewHolder<DATA>, DATA> {
        @Suppress("UNCHECKED_CAST")
        return super.getAdapter() as BaseListAdapter<out ExposureViewHolder<DATA>, DATA>
    }

    /**
     * Expects a BaseListAdapter; any other adapter, or null, fails a cast. The disable flag is set
     * before RecyclerView attaches the adapter, and each call builds a fresh failure view.
     */
    override fun setAdapter(adapter: RecyclerView.Adapter<*>?) {
        if (!isLoadMoreEnabled) {
            (adapter as BaseListAdapter<*, *>).setLoadMoreEnabledFlag(false)
        }
        super.setAdapter(adapter)
        val baseAdapter = adapter as BaseListAdapter<*, *>
        baseAdapter.setLoadMoreView(this)
        if (baseAdapter.pageSize != 0) {
            setOverScrollMode(View.OVER_SCROLL_NEVER)
        }
        baseAdapter.setCustomLoadingView(createFailureView(FrameLayout(context)))
        // Removing items can pull the end of the list into view, so removals run the same prefetch
        // check as scrolling.
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
                checkLoadMoreTask()
            }
        })
    }

    open fun refresh() {
        fetch(true)
    }

    /**
     * Scrolls smoothly back to the first item, then refreshes the list.
     */
    fun scrollToTopAndRefresh() {
        // refresh runs in onStop whether the scroll finished or was cancelled.
        addSwitchCallback(object : PageSmoothScroller.ScrollCallback() {
            override fun onStop(beCanceled: Boolean) {
                refresh()
            }
        })
    }

    private fun checkLoadMoreTask() {
        // Posted so it runs after the current scroll or layout pass; while layout is being
        // computed it re-posts itself until the pass ends.
        post(object : Runnable {
            override fun run() {
                if (!canLoadMore) {
                    return
                }
                if (isLoading) {
                    return
                }
                if (isComputingLayout) {
                    post(this)
                    return
                }
                // Example: itemCount 50, prefetchCount 12, last visible position 37 gives pos 38 ≥
                // 38, so the next page loads.
                val pos = linearLayoutManager.findLastVisibleItemPosition() + 1
                if (pos >= (adapter.itemCount - prefetchCount)) {
                    loadMore()
                }
            }
        })
    }

    private fun scheduleLoadMoreCheck() {
        // Runs 500 ms after a page is applied: if the last visible item holds the load-more
        // footer, the page did not fill the screen and another load starts.
        postDelayed(object : Runnable {
            override fun run() {
                if (!canLoadMore) {
                    return
                }
                if (isLoading) {
                    return
                }
                if (isComputingLayout) {
                    post(this)
                    return
                }
                val pos = linearLayoutManager.findLastVisibleItemPosition()
                if (pos == RecyclerView.NO_POSITION) {
                    return
                }
                val view = linearLayoutManager.findViewByPosition(pos)
                if ((view?.findViewById<View>(R.id.lay_list_load_more)) != null) {
                    Logger.logDebug("load more view visible, need load more again")
                    loadMore()
                }
            }
        }, 500)
    }

    fun loadMore() {
        fetch(false)
    }

    /**
     * A refresh goes ahead even while loading, and subscribeData then drops the earlier request; a
     * load-more is skipped while one is running. After a failed load-more, nothing is fetched
     * until the network is connected. When requestPageAt returns null, nothing happens and
     * isLoading is left unchanged.
     */
    private fun fetch(refresh: Boolean) {
        if (!refresh && (isLoading || !canRefresh)) {
            return
        }
        // 需要重试，但此时无网络，直接返回
        if (needsRetry && !ServiceHub.networkService.isConnected) {
            return
        }
        needsRetry = false
        var o: Observable<List<DATA>>? = null
        if (refresh) {
            o = requestPageAt(adapter.firstPage())
            if (o != null) {
                // The fallback page is prepended only for an empty, unfinished adapter with a next
                // page; its errors become an empty list so they cannot fail the main request.
                val fallback = fetchFallbackPage(adapter.firstPage())?.onErrorReturn { emptyList<DATA>() }
                if (fallback != null && adapter.isDataEmpty && !adapter.isLoadFinished && hasNextPage) {
                    initialLoading = true
                    o = (o.startWith(fallback) ?: o)
                }
            }
        } else {
            o = requestPageAt(adapter.nextPageOffset())
        }
        if (o != null) {
            subscribeData(o, refresh)
        }
    }

    /**
     * Interruptible scroll callbacks cancel an in-flight refresh and clear the loading state;
     * load-more requests keep running.
     */
    override fun addSwitchCallback(callback: PageSmoothScroller.ScrollCallback?) {
        super.addSwitchCallback(callback)

        callback?.let {
            if (it.isInterruptible) {
                disposeRefreshTask()
                clearLoading()
            }
        }
    }

    private fun disposeRefreshTask() {
        refreshDisposable?.let {
            // Clears loadDisposable when it is the same object, so subscribeData does not dispose
            // it a second time.
            if (it === loadDisposable) {
                loadDisposable = null
            }
            it.dispose()
            refreshDisposable = null
        }
    }

    /**
     * Drops the request in flight, so its page can't land after the list was asked for another
     * one (CommentSortPresenter, when the sort order changes).
     */
    fun cancelLoad() {
        disposeRefreshTask()
        clearLoading()
    }

    /**
     * Always scrolls to the top; only refresh = true also cancels the refresh and clears loading.
     */
    fun resetAfterLoad(refresh: Boolean) {
        scrollToTop()

        if (!refresh) {
            return
        }

        disposeRefreshTask()
        clearLoading()
    }

    /**
     * isLoading is set before subscribing and stays true until clearLoading runs through
     * onLoadFinished, cancelLoad, resetAfterLoad or an interruptible scroll callback. On error, a
     * failed refresh shows the failure view with its status code and a failed load-more sets
     * needsRetry; finishLoading runs in both cases.
     */
    private fun subscribeData(o: Observable<List<DATA>>, refresh: Boolean) {
        markLoading()
        // 取消上一个请求
        loadDisposable?.apply {
            dispose()
            loadDisposable = null
        }
        loadDisposable = o.doOnNext { data ->
            if (refresh) {
                if (initialLoading) {
                    applyPageNames(data, ServiceHub.statService.getViewTag(this@LoadMoreRecyclerView),
                            ServiceHub.statService.getViewName(this@LoadMoreRecyclerView))
                    adapter.addData(data)
                    initialLoading = false
                } else {
                    val listener = dataListener
                    if (listener != null) {
                        // With a dataListener set, applying the page waits until the listener
                        // calls back, so the listener decides when the list changes.
                        listener.setOnStateChange { onDataLoaded(data) }
                    } else {
                        onDataLoaded(data)
                    }
                }
            } else {
                // Pages from loadMore are routed here and appended through replaceList.
                bindFirstPage(data)
            }
        }.doOnError { ex ->
            Logger.logError(ex)
            if (refresh) {
                adapter.setLoadPending(true, false)
                errorCode = ((ex as? HttpException)?.statusCode ?: 0)
                setException(ex)
            } else {
                needsRetry = true
            }

            // The offline toast shows for every failed load-more, and for a failed refresh only
            // when a fallback page exists.
            if (fetchFallbackPage(adapter.firstPage()) != null || !refresh) {
                ToastHelper.toastIfOffline()
            }
            adapter.finishLoading()
        }.bindLifecycle(this).subscribe()
        if (refresh) {
            // Assigned after subscribe, so a refresh that ends synchronously can still be tracked
            // here.
            refreshDisposable = loadDisposable
        }
    }

    private fun refreshAdapterTask() {
        adapter.reset()
        refresh()
    }

    // 子类复写，返回加载数据的 Observable
    protected open fun requestPageAt(page: Int): Observable<List<DATA>>? {
        return null
    }

    /**
     * 兜底数据，子类复写
     */
    @Suppress("UNUSED_PARAMETER")
    protected open fun fetchFallbackPage(headerPos: Int): Observable<List<DATA>>? {
        return null
    }

    private fun markLoading() {
        isLoading = true
    }

    /**
     * Lifts the layout suspension; however many onLayout calls were skipped, exactly one
     * requestLayout follows.
     */
    private fun clearLoading() {
        isLoading = false
        isLayoutSuspended = false
        if (layoutPending) {
            layoutPending = false
            requestLayout()
        }
    }

    fun dispatchFakeScrollAndReset() {
        dispatchFakeScroll()
        adapter.reset()
    }

    /**
     * Registered callbacks run first, in the order they were added, and are never removed.
     * hasEnoughData then decides whether paging continues before the list is replaced.
     */
    fun onDataLoaded(data: List<DATA>) {
        onDataCallbacks.forEach { it() }
        applyPageNames(data, ServiceHub.statService.getViewTag(this), ServiceHub.statService.getViewName(this))
        setHasLoadMore(hasEnoughData(data))
        addListWithAnimation(data)

        scheduleLoadMoreCheck()
    }

    private val onDataCallbacks = ArrayList<() -> Unit>()

    fun addDataCallback(listener: () -> Unit) {
        onDataCallbacks.add(listener)
    }

    private fun bindFirstPage(result: List<DATA>) {
        applyPageNames(result, ServiceHub.statService.getViewTag(this), ServiceHub.statService.getViewName(this))
        setHasLoadMore(hasEnoughData(result))
        replaceList(result)

        scheduleLoadMoreCheck()
    }

    private fun applyPageNames(result: List<DATA>, tag: String, name: String) {
        if (TextUtils.isEmpty(tag) || TextUtils.isEmpty(name)) {
            return
        }
        for (data in result) {
            data.setPageName(tag, name)
        }
    }

    /**
     * Example: getApiVersion() 20 needs more than 10 items; a page of exactly 10 stops automatic
     * loading.
     */
    private fun hasEnoughData(result: List<DATA>): Boolean {
        // 当前页加载的数据少于请求的一半时，不再自动加载下拉翻页
        return result.size > ApiUrl.getApiVersion() / 2
    }

    /**
     * When the adapter shows its empty state, the loading animation is hidden first and the
     * replacement waits 200 ms. Layout stays suspended from the replacement until clearLoading.
     */
    private fun addListWithAnimation(result: List<DATA>) {
        dispatchFakeScroll()
        val action: () -> Unit = {
            isLayoutSuspended = true
            adapter.replaceData(result)
        }
        if (adapter.shouldShowEmpty()) {
            adapter.animateLoadingHide()
            postDelayed(action, 200)
        } else {
            action()
        }
    }

    // 布局挂起时只记下，恢复后再请求布局
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        if (!isLayoutSuspended) {
            super.onLayout(changed, l, t, r, b)
        } else {
            layoutPending = true
        }
    }

    /**
     * Suspends layout until clearLoading, then appends through the adapter's loadMoreData.
     */
    private fun replaceList(result: List<DATA>) {
        isLayoutSuspended = true
        adapter.loadMoreData(result)
    }

    open fun addScrollListener(listener: RecyclerView.OnScrollListener) {
        addOnScrollListener(listener)
    }

    /**
     * Reached through LoadMoreCallback; it ends initialLoading, releases suspended layout and
     * resets the dataListener.
     */
    override fun onLoadFinished() {
        initialLoading = false
        clearLoading()
        dataListener?.onReset()
        // 列表在顶部时，延迟通知可见
        if (isAtListTop) {
            postDelayed({
                notifyViewHolders { it.notifyExposure(1, true) }
            }, 200)
        }
    }

    /**
     * True when the list cannot scroll further upward.
     */
    private val isAtListTop: Boolean
        get() = !canScrollVertically(-1)

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Exposure starts for every holder attached right now; onDetachedFromWindow mirrors this
        // and also unregisters the adapter from the event bus.
        ScreenStateNotifier.addListener(windowFocusCallback)
        children.mapNotNull { getChildViewHolder(it) as? ExposureViewHolder<*> }.forEach { it.startExposure() }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        ScreenStateNotifier.removeListener(windowFocusCallback)
        EventBusHelper.unregister(adapter)
        children.mapNotNull { getChildViewHolder(it) as? ExposureViewHolder<*> }.forEach { it.stopExposure() }
    }

    /**
     * Measuring and notifying happen only while the Activity is alive, the view is attached and
     * the window is visible; dispatchFakeScroll runs in every case.
     */
    fun handleVisibility(detectVisible: Boolean, notify: Boolean) {
        val activity = ContextUtils.getActivity(context)
        if (activity != null &&
                !activity.isFinishing &&
                ViewCompat.isAttachedToWindow(this@LoadMoreRecyclerView) &&
                isWindowVisible) {
            if (detectVisible) {
                updateGlobalRect()
            }
            if (notify) {
                notifyViewHolders { it.notifyExposure(1, true) }
            }
        }
        dispatchFakeScroll()
    }

    private fun updateGlobalRect() {
        // 此处获取的值只与 window 显示的位置有关，与 listview 滚动位置无关
        if (!getGlobalVisibleRect(globalVisibleRect)) {
            globalVisibleRect.setEmpty()
        }
    }
}
