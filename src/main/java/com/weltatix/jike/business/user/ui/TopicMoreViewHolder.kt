/*
 * Handles the "view more" row at the end of a user's common-topics block. A tap on tv_view_more
 * takes the item bound to the holder and treats it as a UserTopicMore. It then opens the
 * shared-circles screen for that username and logs an expand_list click with the username as
 * extra_id.
 */
package com.weltatix.jike.business.user.ui

import android.view.View
import android.widget.TextView
import com.jakewharton.rxbinding2.view.clicks
import com.weltatix.jike.business.core.viewholder.topic.BaseTopicViewHolder
import com.weltatix.jike.business.main.ui.domain.UserTopicMore
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.contract.PageTrack
import com.weltatix.jike.core.scaffold.adapter.ItemList
import com.weltatix.jike.data.server.meta.topic.Topic
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.helper.mapNonNull
import io.belvinor.jellow.R

class TopicMoreViewHolder(itemView: View, host: ItemList<*>) : BaseTopicViewHolder(itemView, host) {

    init {
        itemView.findViewById<TextView>(R.id.tv_view_more)
                .clicks()
                .mapNonNull { data }
                .subscribe {
                    // The cast throws ClassCastException for any other item type, so this holder
                    // must only be bound to UserTopicMore rows.
                    it as UserTopicMore

                    val username = it.username
                    Navigator.openSharedCircles(context2, username)

                    ServiceHub.statService.trackClickArgs(
                            PageTrack.of("expand_list", ServiceHub.statService.getContextName(context2))
                                    .addParams(mapOf("type" to "view_common_topics", "extra_id" to username))
                    )
                }
    }

    /**
     * Nothing is bound here because the click handler reads data when tapped, not when bound.
     */
    override fun onBind(topic: Topic?, item: Topic, position: Int) {
    }
}
