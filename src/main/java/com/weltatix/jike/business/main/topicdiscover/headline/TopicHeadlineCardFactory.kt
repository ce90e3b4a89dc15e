/*
 * Wraps a caller-supplied view holder factory in a card binder, setting each returned holder's
 * ratioThreshold from the manifest's read-status visible ratios.
 */
package com.weltatix.jike.business.main.topicdiscover.headline

import android.view.View
import com.weltatix.jike.business.core.viewholder.ExposureViewHolder
import com.weltatix.jike.business.feed.ui.card.BaseCardBinder
import com.weltatix.jike.core.scaffold.adapter.ItemList
import com.weltatix.jike.global.DcConfigManager

class TopicHeadlineCardFactory(layoutRes: Int,
                               getInnerViewHolder: (view: View, host: ItemList<*>) -> ExposureViewHolder<*>) :
        BaseCardBinder(layoutRes, { view, host ->
            getInnerViewHolder(view, host).apply {
                // The manifest is read inside the lambda, not once in the constructor, so each
                // holder gets the value current when it is built.
                DcConfigManager.getManifest().base.readStatus.validVisibleRatios().run {
                    ratioThreshold = this
                }
            }
        })
