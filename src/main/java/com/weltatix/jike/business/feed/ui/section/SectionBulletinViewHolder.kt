/*
 * Shows a section bulletin as a tappable title. onBind puts the header's title in the text view.
 * bindViews subscribes once to row clicks, and each click is mapped to whatever header is bound at
 * that moment. The click opens the header's terms URL and, for topic bulletins, records a click
 * event.
 */
package com.weltatix.jike.business.feed.ui.section

import io.belvinor.jellow.R

import android.view.View
import android.widget.TextView
import butterknife.BindView
import com.jakewharton.rxbinding2.view.clicks
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.contract.PageTrack
import com.weltatix.jike.core.scaffold.adapter.ItemList
import com.weltatix.jike.data.server.meta.section.SectionHeader
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.helper.mapNonNull

class SectionBulletinViewHolder(itemView: View, host: ItemList<*>) : SectionViewHolder<SectionHeader>(itemView, host) {

    @BindView(R.id.tv_title)
    lateinit var tvTitle: TextView

    override fun bindViews() {
        super.bindViews()
        itemView.clicks()
                .mapNonNull { data }
                .subscribe {
                    Navigator.openUrlAsync(context2, it.termsUrl)
                    // The type check reads the bound data, and the header arrives as it. Only
                    // TOPIC_BULLETIN sends the topic_bulletin event, with the URL and title as
                    // params.
                    if (data.sectionViewType == "TOPIC_BULLETIN") {
                        ServiceHub.statService.trackClickArgs(PageTrack.of("topic_bulletin", ServiceHub.statService.getContextName(context2))
                                .addParams(mapOf("url" to it.termsUrl, "title" to it.title)))
                    }
                }
    }

    override fun onBind(data: SectionHeader?, item: SectionHeader, position: Int) {
        super.onBind(data, item, position)
        tvTitle.setText(item.title)
    }
}
