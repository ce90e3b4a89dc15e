/*
 * Places share-platform views into two containers inside a layout and wires their click handling.
 * Platforms that show a preview go into the first container, and all others go into the second.
 * The divider becomes visible once such an entry appears. Each view gets a left margin and scale
 * touch feedback. It then gets a click stream that runs the entry callback before a delayed share,
 * plus a long-click stream for shareable platforms.
 */
package com.weltatix.jike.business.sso

import com.weltatix.jike.core.util.SystemUtil

import android.view.View
import android.view.ViewGroup
import com.jakewharton.rxbinding2.view.RxView
import com.weltatix.jike.business.sso.share.platform.SharePlatform
import com.weltatix.jike.core.util.ResUtil
import com.weltatix.jike.widget.feedback.ScaleTouchFeedback
import com.weltatix.jike.widget.feedback.attachTouchFeedback
import io.belvinor.jellow.R

class ShareEntryLayout constructor(private val viewMethodMap: Map<View, SharePlatform>) {

    fun layoutEntries(
        layContainer: ViewGroup,
        actionEntry: (Map.Entry<View, SharePlatform>) -> Unit,
        actionLongEntry: (Map.Entry<View, SharePlatform>) -> Unit,
        delay: Int
    ) {
        val layPropertyContainer = SystemUtil.findCachedView<ViewGroup>(layContainer, R.id.lay_container_first)
        val layMethodContainer = SystemUtil.findCachedView<ViewGroup>(layContainer, R.id.lay_container_second)
        val divider = SystemUtil.findCachedView<View>(layContainer, R.id.divider)
        // Entries are placed in the map's iteration order, so that order decides their order
        // inside each container.
        for (entry in viewMethodMap) {
            if (entry.value.showsPreview()) {
                layPropertyContainer.addView(entry.key)
            } else {
                layMethodContainer.addView(entry.key)
                if (!divider.isShown) {
                    divider.visibility = View.VISIBLE
                }
            }

            // The cast needs the view's params after addView to be MarginLayoutParams; any other
            // kind throws ClassCastException here.
            entry.key.layoutParams = (entry.key.layoutParams as ViewGroup.MarginLayoutParams).apply {
                leftMargin = ResUtil.getDimensionPixelSize(R.dimen.jike_list_common_margin)
            }
            bindEntryActions(entry, actionEntry, actionLongEntry, delay)
        }
    }

    private fun bindEntryActions(
        entry: Map.Entry<View, SharePlatform>,
        actionEntry: (Map.Entry<View, SharePlatform>) -> Unit,
        actionLongEntry: (Map.Entry<View, SharePlatform>) -> Unit,
        delay: Int
    ) {
        entry.key.attachTouchFeedback(ScaleTouchFeedback())
        RxView.clicks(entry.key)
            .doOnNext(EntryShowAction<Any>(actionEntry, entry, delay))
            .subscribe()
        // Long clicks are only bound for platforms that support them
        if (entry.value.isShareable()) {
            RxView.longClicks(entry.key)
                .doOnNext(EntryLongClickAction<Any>(actionLongEntry, entry, delay))
                .doOnError(ShareErrorLogger)
                .subscribe()
        }
    }

}
