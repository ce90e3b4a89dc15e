/*
 * Binds one medal cell: MedalView draws the medal, and title and date lines are shown only when
 * their text is not null or empty. A blank Medal, as used for padding, therefore shows only what
 * MedalView draws for it. The time line gets a rounded fill once, when the views are bound.
 */
package com.weltatix.jike.business.personal.ui

import android.view.View
import android.widget.TextView
import butterknife.BindView
import com.weltatix.jike.business.core.viewholder.ExposureViewHolder
import com.weltatix.jike.business.personal.widget.MedalView
import com.weltatix.jike.core.scaffold.adapter.ItemList
import com.weltatix.jike.data.server.meta.user.Medal
import com.weltatix.jike.widget.view.ViewDecorator
import io.belvinor.android.sdk.core.view.takeIfVisible
import io.belvinor.jellow.R

class MedalViewHolder(itemView: View, host: ItemList<*>) : ExposureViewHolder<Medal>(itemView, host) {

    @BindView(R.id.medal_view)
    lateinit var medalView: MedalView

    @BindView(R.id.tv_title)
    lateinit var tvTitle: TextView

    @BindView(R.id.tv_time)
    lateinit var tvTime: TextView

    override fun bindViews() {
        super.bindViews()

        // The radius is the largest float value, so only the view's own size limits how round the
        // corners get.
        ViewDecorator.newCornerFill(R.color.very_dark_desaturated_blue_2f)
            .setRadius(Float.MAX_VALUE)
            .bind(tvTime)
    }

    override fun onBind(oldItem: Medal?, item: Medal, position: Int) {
        medalView.setData(item)
        // The ?. skips setting the text when takeIfVisible returns null, which happens when the
        // name is null or empty.
        tvTitle.takeIfVisible { item.name.isNullOrEmpty().not() }?.text = item.name
        tvTime.takeIfVisible { item.gotMedalAt.isNullOrEmpty().not() }?.text = item.gotMedalAt
    }
}
