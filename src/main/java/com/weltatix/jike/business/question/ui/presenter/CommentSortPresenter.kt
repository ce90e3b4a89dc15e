/*
 * Drives the comment sort control: a label showing the current order, a single-choice dialog for
 * picking a new one, and reloading the comment list in that order. initOrderTextView sets the
 * label's arrow icon and makes a click open the dialog. Picking a different row calls
 * applySortOrder, which updates the label, restarts loading and notifies the callback.
 * saveSortOrder logs a page view on every pick or cancel.
 */
package com.weltatix.jike.business.question.ui.presenter

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.jakewharton.rxbinding2.view.RxView
import com.weltatix.jike.business.comment.domain.CommentSortType
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.contract.PageTrack
import com.weltatix.jike.core.scaffold.adapter.PageSmoothScroller
import com.weltatix.jike.core.toast.DialogManager
import com.weltatix.jike.core.util.ContextUtils
import com.weltatix.jike.core.util.DrawableUtils
import com.weltatix.jike.ui.activity.RgGenericActivity
import com.weltatix.jike.ui.adapter.BaseListAdapter
import com.weltatix.jike.view.LoadMoreRecyclerView
import io.belvinor.android.sdk.attr.color
import io.belvinor.android.sdk.attr.dip
import io.belvinor.android.sdk.core.view.setDrawableLeft
import io.belvinor.jellow.R

open class CommentSortPresenter(private val recyclerView: LoadMoreRecyclerView<*>,
                                private val adapter: BaseListAdapter<*, *>,
                                private val tvOrder: TextView) {

    /**
     * Starts at sortByLikes until applySortOrder sets another; its index selects both the label
     * text and the checked dialog row.
     */
    private var sortOrder: CommentSortType = CommentSortType.sortByLikes

    private val context: Context = tvOrder.context

    /**
     * Built on the first initOrderTextView call and reused afterwards, so the first call's noText
     * value decides whether the arrow is tinted.
     */
    private var drawable: Drawable? = null

    private var sortChangedCallback: (() -> Unit)? = null

    fun getSortOrder() = sortOrder

    fun setSortChangedCallback(callback: (() -> Unit)?) {
        this.sortChangedCallback = callback
    }

    /**
     * With noText true the arrow is tinted. With false it stays untinted and tvOrder's text is
     * colored instead, even when a different tv is passed. A click on tv opens the sort dialog.
     */
    fun initOrderTextView(tv: TextView = tvOrder, noText: Boolean = true) {
        if (drawable == null) {
            if (noText) {
                drawable = DrawableUtils.getTintedDrawable(tvOrder.context, R.drawable.ic_common_arrow_filter, context.color(R.color.jike_dark_blue))
            } else {
                drawable = ContextCompat.getDrawable(tvOrder.context, R.drawable.ic_common_arrow_filter)
                tvOrder.setTextColor(context.color(R.color.jike_dark_blue))
            }
        }
        drawable?.let {
            tv.setDrawableLeft(it, null, context.dip(4))
        }
        RxView.clicks(tv).subscribe {
            showSortDialog()
        }
    }

    fun updateOrderText(tv: TextView = tvOrder) {
        // The string array must list labels in CommentSortType index order, since the same array
        // feeds the dialog rows and findByIndex.
        tv.text = tv.context.resources.getStringArray(R.array.comment_str_sort_order)[sortOrder.index]
    }

    private fun showSortDialog() {
        val cur = sortOrder.index

        val builder = DialogManager.createBuilderForContext(ContextUtils.getActivity(context))
        builder.setSingleChoiceItems(R.array.comment_str_sort_order, cur) { _, which ->

            val modified = cur != which
            // Choosing the order that is already active reloads nothing and is logged without a
            // type.
            if (modified) {
                applySortOrder(which, false)
            }
            saveSortOrder(modified)
            DialogManager.dismissAll(context)
        }
        // Dismissing the dialog without a choice still logs the page view as unmodified.
        builder.setOnCancelListener {
            saveSortOrder(false)
        }
        DialogManager.showBuilder(builder)
    }

    fun applySortOrder(position: Int, init: Boolean) {
        sortOrder = CommentSortType.findByIndex(position)
        updateOrderText()
        // init marks the first load, where there is nothing to cancel and the list refreshes at
        // once.
        if (!init) {
            recyclerView.cancelLoad()
        }
        // Example: with 2 header items, a first visible position of 1 refreshes in place. A first
        // visible position of 10 scrolls to position 2, the first comment row, and refreshes once
        // the scroll stops.
        val autoScroll = recyclerView.linearLayoutManager.findFirstVisibleItemPosition() < adapter.headerCount()
        if (init || autoScroll) {
            recyclerView.refresh()
        } else {
            // scroll back to the start of the comments before reloading
            recyclerView.scrollToPositionAndLoad(adapter.headerCount(), object : PageSmoothScroller.ScrollCallback() {
                override fun onStop(actualScroll: Boolean) {
                    recyclerView.refresh()
                }
            })
        }
        // Invoked as soon as the reload starts, not when the new comments arrive.
        sortChangedCallback?.invoke()
    }

    fun saveSortOrder(modified: Boolean = false) {
        // The context's activity must be an RgGenericActivity, or the cast throws; the type
        // parameter with the new order's eventType is added only when the order changed.
        val page = PageTrack.of("sort_comments", (ContextUtils.getActivity(context) as RgGenericActivity<*>).currentPageName)
        if (modified) {
            page.addParam("type" to sortOrder.eventType)
        }
        ServiceHub.statService().trackViewArgs(page)
    }
}
