/*
 * Gives the My Topics header holders a shared base whose onBind does nothing, so each subclass
 * overrides only the binding it needs.
 */
package com.weltatix.jike.business.main.ui.mytopics

import android.view.View
import com.weltatix.jike.business.core.viewholder.topic.BaseTopicViewHolder
import com.weltatix.jike.core.scaffold.adapter.ItemList
import com.weltatix.jike.data.server.meta.topic.Topic

abstract class MyTopicBaseViewHolder(view: View, host: ItemList<*>) : BaseTopicViewHolder(view, host) {
    override fun onBind(topic: Topic?, item: Topic, position: Int) {
    }
}
