/*
 * Binds one search suggestion row with its icon, suggestion text and description. A tap logs the
 * click, hides the keyboard and opens the suggestion's URL.
 */
package com.weltatix.jike.business.search.ui.suggestion

import io.belvinor.jellow.R

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import butterknife.BindView
import com.jakewharton.rxbinding2.view.RxView
import com.weltatix.jike.business.core.viewholder.ExposureViewHolder
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.scaffold.adapter.ItemList
import com.weltatix.jike.core.util.ContextUtils
import com.weltatix.jike.core.util.KeyboardUtil
import com.weltatix.jike.data.server.meta.SearchRelatedSuggestion
import com.weltatix.jike.glide.request.RgGlideRequests
import com.weltatix.jike.global.Navigator

class SuggestionViewHolder(itemView: View, host: ItemList<*>) : ExposureViewHolder<SearchRelatedSuggestion>(itemView, host) {

    @BindView(R.id.iv_icon)
    lateinit var ivIcon: ImageView
    @BindView(R.id.tv_content)
    lateinit var tvContent: TextView
    @BindView(R.id.tv_reason)
    lateinit var tvReason: TextView

    override fun bindViews() {
        super.bindViews()
        // Subscribed once per holder, so a tap reads whichever item is bound at that moment and
        // does nothing when none is bound.
        RxView.clicks(itemView).subscribe {
            this.data?.let {
                // The map sends the suggestion text under content, the description under
                // suggestion, and the keyword stamped by SuggestionPanel as search_text.
                ServiceHub.statService.trackClickWithMap(it, "search_suggestion_list", mapOf(
                        "content_type" to it.type,
                        "search_text" to it.keyword,
                        "content" to it.suggestion,
                        "suggestion" to it.description,
                        "url" to it.url))
                KeyboardUtil.hideKeyboardInContext(ContextUtils.getActivity(itemView.context))
                Navigator.openUrl(itemView.context, it.url)
            }
        }
    }

    override fun onBind(oldItem: SearchRelatedSuggestion?, item: SearchRelatedSuggestion, position: Int) {
        // A reused row gets the new item's icon, text and description, replacing the previous
        // item's values.
        RgGlideRequests.with(ivIcon).load(item.icon).intoImageView(ivIcon)
        tvContent.text = item.suggestion
        tvReason.text = item.description
    }
}
