/*
 * Card binder that inflates list_item_topic_recommend_section and passes on the given factory,
 * which builds the inner ExposureViewHolder.
 */
package com.weltatix.jike.business.main.ui.topicdetail.adapter

import android.view.View
import com.weltatix.jike.business.core.viewholder.ExposureViewHolder
import com.weltatix.jike.business.feed.ui.card.BaseCardBinder
import com.weltatix.jike.core.scaffold.adapter.ItemList
import io.belvinor.jellow.R

class TopicRecommendSection(inner: ((View, ItemList<*>) -> ExposureViewHolder<*>))
    : BaseCardBinder(R.layout.list_item_topic_recommend_section, inner)
