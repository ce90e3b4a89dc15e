/*
 * Binds one area row: its name, plus either a letter heading or a divider, depending on the item's
 * `selected` flag. A click on the row is turned into the bound area and passed to the hosting
 * chooser activity's `onChoose`, after the context wrappers around the view are stripped.
 */
package com.weltatix.jike.business.location.ui

import android.view.View
import android.widget.TextView
import butterknife.BindView
import com.jakewharton.rxbinding2.internal.AnyToUnit
import com.jakewharton.rxbinding2.view.RxView
import com.weltatix.jike.business.core.viewholder.ExposureViewHolder
import com.weltatix.jike.business.location.model.Area
import com.weltatix.jike.core.scaffold.adapter.ItemList
import com.weltatix.jike.core.util.ContextUtils
import com.weltatix.jike.helper.mapNonNull
import io.belvinor.android.sdk.core.view.setVisibleOrGone
import io.belvinor.jellow.R

class LocationOptionViewHolder(itemView: View, host: ItemList<Area>) : ExposureViewHolder<Area>(itemView, host) {

    @BindView(R.id.lay_choose)
    lateinit var layChoose: View
    @BindView(R.id.divider_line)
    lateinit var dividerLine: View
    @BindView(R.id.tv_name)
    lateinit var tvName: TextView
    @BindView(R.id.tv_letter_title)
    lateinit var tvLetterTitle: TextView

    override fun bindViews() {
        super.bindViews()
        // Clicks are dropped when no item is bound, or when the view's unwrapped context is not
        // the chooser activity.
        RxView.clicks(layChoose).map(AnyToUnit).mapNonNull { data }.filter { ContextUtils.unwrapContext(layChoose.context) is LocationChooserActivity }
                .map { ContextUtils.unwrapContext(layChoose.context) as LocationChooserActivity }
                .subscribe {
                    it.onChoose(data!!)
                }
    }

    override fun onBind(previous: Area?, item: Area, position: Int) {
        tvName.text = item.name
        // The heading and the divider are mutually exclusive.
        tvLetterTitle.setVisibleOrGone { item.selected }
        dividerLine.setVisibleOrGone { !item.selected }

        tvLetterTitle.takeIf { item.selected }?.let {
            // Uses the first pinyin character in upper case, so `pinyin` must be non-empty when
            // `selected` is true, or `substring` throws.
            it.text = item.pinyin.substring(0, 1).toUpperCase()
        }
    }
}
