/*
 * Renders the topping section title from a CounterTopic: a fixed title plus a gray
 * count-over-limit suffix. The empty hint's visibility follows the counter's enabled flag.
 */
package com.weltatix.jike.business.main.ui.mytopics

import android.view.View
import com.weltatix.jike.business.main.ui.domain.CounterTopic
import com.weltatix.jike.core.scaffold.adapter.ItemList
import com.weltatix.jike.data.server.meta.topic.Topic
import com.weltatix.jike.widget.view.slicetext.SliceTextView
import com.weltatix.jike.widget.view.slicetext.TextSlice
import com.weltatix.jike.widget.view.slicetext.span.ColorClickSpan
import io.belvinor.android.sdk.attr.color
import io.belvinor.android.sdk.core.view.setVisibleOrGone
import io.belvinor.jellow.R
import kotlin.collections.listOf

class ToppingTitleViewHolder(view: View, host: ItemList<*>) : MyTopicBaseViewHolder(view, host) {

    private val sliceTitle: SliceTextView = view.findViewById(R.id.stv_title)
    private val emptyView: View = view.findViewById(R.id.tv_empty)

    override fun onBind(topic: Topic?, item: Topic, position: Int) {
        // Only a CounterTopic may be bound here; any other item makes this cast throw.
        val counter = item as CounterTopic

        // With count 3 and limit 5 the suffix reads " (3/5)".
        sliceTitle.setSlices(listOf(
                TextSlice("置顶"),
                TextSlice(" (${counter.count}/${counter.limit})", ColorClickSpan(sliceTitle.context.color(R.color.jike_text_medium_gray)))
        ))

        emptyView.setVisibleOrGone { counter.enabled }
    }
}
