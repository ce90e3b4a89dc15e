/*
 * Turns the whole row into an entry point: each tap opens the list of circles created by the
 * signed-in user and records a click statistic.
 */
package com.weltatix.jike.business.main.ui.mytopics

import android.view.View
import com.jakewharton.rxbinding2.view.clicks
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.contract.PageTrack
import com.weltatix.jike.core.scaffold.adapter.ItemList
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.global.UserManager

class CreatedTopicsEntryViewHolder(view: View, host: ItemList<*>) : MyTopicBaseViewHolder(view, host) {
    init {
        itemView
                .clicks()
                .subscribe {
                    // The username is read at tap time, so the same value feeds both the
                    // navigation target and the extra_id tracking parameter.
                    val username = UserManager.getInstance().user.username
                    Navigator.openCreatedCircles(itemView.context, username)
                    ServiceHub.statService.trackClickArgs(PageTrack.of("expand_list", ServiceHub.statService.getContextName(itemView.context))
                            .addParams(mapOf("type" to "view_my_created_topics", "extra_id" to username)))
                }
    }
}
