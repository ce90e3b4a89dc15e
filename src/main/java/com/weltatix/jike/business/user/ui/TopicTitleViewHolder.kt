/*
 * Renders a group heading row in a user's topic list from a TextIndexTopic's text and index.
 */
package com.weltatix.jike.business.user.ui

import android.annotation.SuppressLint
import android.view.View
import android.widget.TextView
import com.weltatix.jike.business.core.viewholder.topic.BaseTopicViewHolder
import com.weltatix.jike.business.main.ui.domain.TextIndexTopic
import com.weltatix.jike.core.scaffold.adapter.ItemList
import com.weltatix.jike.data.server.meta.topic.Topic
import io.belvinor.jellow.R

class TopicTitleViewHolder(itemView: View, host: ItemList<*>) : BaseTopicViewHolder(itemView, host) {

    private val tvTitle = itemView.findViewById<TextView>(R.id.tv_title)

    @SuppressLint("SetTextI18n")
    override fun onBind(topic: Topic?, item: Topic, position: Int) {
        item as TextIndexTopic
        // The index is wrapped in full-width parentheses, so text 加入的圈子 with index 12 reads
        // 加入的圈子（12）. Any item that is not a TextIndexTopic fails at the cast above.
        tvTitle.text = item.text + "（" + item.index + "）"
    }
}
