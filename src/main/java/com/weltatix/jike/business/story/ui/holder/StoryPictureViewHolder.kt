package com.weltatix.jike.business.story.ui.holder

import android.view.ViewGroup
import android.widget.ImageView
import com.weltatix.jike.business.core.viewholder.ExposureViewHolder
import com.weltatix.jike.business.story.ui.presenter.StoryViewHelper
import com.weltatix.jike.core.scaffold.adapter.ItemList
import com.weltatix.jike.data.server.meta.story.Story

/**
 * One cover of the story pager: the story's picture in the image that is the container's first
 * child.
 */
class StoryPictureViewHolder(itemView: ViewGroup, host: ItemList<*>) : ExposureViewHolder<Story>(itemView, host) {

    // absent in the adapter's placeholder holders (an empty FrameLayout)
    private val ivPicture = itemView.getChildAt(0) as? ImageView

    override fun onBind(oldItem: Story?, newItem: Story, position: Int) {
        val iv = ivPicture ?: return
        newItem.picture?.let { StoryViewHelper.loadPictureInto(iv, it) }
    }
}
