/*
 * Shows a draggable bottom sheet inside the given FrameLayout that holds a paged list of users
 * fetched through dataFetcher. Construction inflates the sheet, adds it to the container and sizes
 * it to popupHeight. It then wires the close icon and the touch events to a SwipeController, and
 * finally builds the list, starts loading and asks the controller to expand. The sheet's position
 * is its bottom margin: scrollBy clamps it, offset reads and writes it, and both go through
 * applyOffset. onSwipeRelease, which the close icon also calls, finishes the hosting activity.
 * dismiss instead collapses the sheet and removes it before running the callback.
 */
package com.weltatix.jike.business.user.popup

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.jakewharton.rxbinding2.view.RxView
import com.weltatix.jike.business.user.ui.UserListAdapter
import com.weltatix.jike.core.util.ContextUtils
import com.weltatix.jike.data.server.meta.user.User
import com.weltatix.jike.data.server.response.user.UserListResponse
import com.weltatix.jike.view.LoadMoreRecyclerView
import com.weltatix.jike.view.widget.InterceptConstraintLayout
import com.weltatix.jike.view.widget.LoadMoreListView
import com.weltatix.jike.view.widget.swipe.ShadowHelper
import com.weltatix.jike.view.widget.swipe.SwipeController
import com.weltatix.jike.view.widget.swipe.SwipeTarget
import io.belvinor.jellow.R
import io.reactivex.Observable
import kotlin.math.max
import kotlin.math.min

class BottomUserListPopup(
    private val popupHeight: Int, title: String,
    private val container: FrameLayout,
    private val dataFetcher: (Any?) -> Observable<UserListResponse>) : SwipeTarget {

    override val context: Context
        get() = container.context

    override val maxHeight: Int
        get() = popupHeight

    /**
     * Assigned in initList, which runs last in init, so canSwipe depends on construction having
     * finished.
     */
    private lateinit var rv: LoadMoreRecyclerView<User>

    /**
     * Inflated with the container as parent but not attached, so it gets the container's
     * FrameLayout params, which the MarginLayoutParams casts below rely on.
     */
    private val layRoot: InterceptConstraintLayout = LayoutInflater.from(context).inflate(R.layout.layout_bottom_popup_user_list, container, false) as InterceptConstraintLayout

    private val layTitle = layRoot.findViewById<View>(R.id.lay_title)
    private val tvTitle = layRoot.findViewById<TextView>(R.id.tv_title)
    private val ivClose = layRoot.findViewById<View>(R.id.iv_close)
    private val layContainer = layRoot.findViewById<ViewGroup>(R.id.lay_container)

    private val interceptor: SwipeController

    init {
        container.addView(layRoot)
        // Fixing the height to popupHeight makes the -maxHeight limit in scrollBy equal to the
        // whole sheet height.
        layRoot.layoutParams.height = maxHeight
        ShadowHelper.applyCardShadow(layRoot, layTitle)
        tvTitle.text = title
        RxView.clicks(ivClose).subscribe { onSwipeRelease() }

        // Created before the touch subscription and before initList, both of which call into it.
        interceptor = SwipeController(this)
        RxView.touches(layRoot).subscribe { interceptor.handleTouch(it) }
        layRoot.setOnInterceptListener { interceptor.shouldIntercept(it) }

        initList()
    }

    override val headerOffset: Int
        get() = container.top

    private fun initList() {
        rv = object : LoadMoreListView<User, UserListResponse>(context) {
            override fun requestPage(lastItem: Any?): Observable<out UserListResponse> {
                return dataFetcher(lastItem)
            }
        }
        rv.setAdapter(UserListAdapter(R.layout.list_item_user))
        layContainer.addView(rv)
        // The first page is requested with a null last item; later pages pass the list's last item
        // to dataFetcher.
        rv.refresh()
        interceptor.expand()
    }

    override fun canSwipe(): Boolean = rv.canScrollVertically(-1)

    override fun scrollBy(dy: Int) {
        // The new margin is kept within [-maxHeight, 0], e.g. with maxHeight 1000 and margin -300,
        // dy -900 gives -1200 clamped to -1000, and dy 500 gives 200 clamped to 0.
        applyOffset(max(-maxHeight, min((layRoot.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin + dy, 0)))
    }

    private fun applyOffset(bottomMargin: Int) {
        val layoutParams = layRoot.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.bottomMargin = bottomMargin
        layRoot.requestLayout()
    }

    override var offset: Int
        get() = (layRoot.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin
        set(value) = applyOffset(value)

    override fun onSwipeRelease() {
        ContextUtils.finishActivity(context)
    }

    /**
     * The view is removed, and endCallback runs, only inside the collapse callback, after the
     * controller finishes collapsing.
     */
    fun dismiss(endCallback: () -> Unit) {
        interceptor.collapse {
            container.removeView(layRoot)
            endCallback()
        }
    }
}
