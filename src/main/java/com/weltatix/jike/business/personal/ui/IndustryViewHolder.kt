/*
 * Draws one industry row in a chooser list and forwards taps to the hosting
 * IndustryChooserActivity. A tap stores the item in the adapter only if it is a leaf, and clears
 * the stored item otherwise. The list is then redrawn and the item is passed to
 * onIndustrySelected. onBind shows leaves with a checkmark visible only on the stored one, and
 * parents with an arrow.
 */
package com.weltatix.jike.business.personal.ui

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import butterknife.BindView
import com.jakewharton.rxbinding2.view.RxView
import com.weltatix.jike.business.core.viewholder.ExposureViewHolder
import com.weltatix.jike.core.util.ContextUtils
import com.weltatix.jike.data.server.meta.user.Industry
import io.belvinor.android.sdk.attr.color
import io.belvinor.jellow.R

class IndustryViewHolder(itemView: View, val host: IndustryAdapter) : ExposureViewHolder<Industry>(itemView, host) {

    @BindView(R.id.lay_content)
    lateinit var layContent: ViewGroup
    @BindView(R.id.tv_industry_name)
    lateinit var industryName: TextView
    @BindView(R.id.iv_right_icon)
    lateinit var ivRightIcon: ImageView

    /**
     * The unwrapped context must be IndustryChooserActivity; any other host makes this cast throw
     * ClassCastException when the holder is built.
     */
    private val activity = ContextUtils.unwrapContext(itemView.context) as IndustryChooserActivity

    override fun bindViews() {
        super.bindViews()

        RxView.clicks(layContent)
            .doOnNext {
                data?.run {
                    // Tapping a parent clears the stored leaf, so a leaf picked earlier in this
                    // list loses its highlight.
                    host.setIndustry(if (isLastLevel()) data else null)
                    host.notifyDataChanged()
                    activity.onIndustrySelected(this)
                }
            }
            .subscribe()
    }

    override fun onBind(oldItem: Industry?, item: Industry, position: Int) {
        industryName.text = item.name
        if (item.isLastLevel()) {
            ivRightIcon.setImageResource(R.drawable.ic_common_checkmark_blue)
            // The match uses Industry's equality against the adapter's stored selection.
            if (item == host.getIndustry()) {
                industryName.setTextColor(activity.color(R.color.jike_blue))
                ivRightIcon.visibility = View.VISIBLE
            } else {
                industryName.setTextColor(activity.color(R.color.jike_text_dark_gray))
                ivRightIcon.visibility = View.GONE
            }
        } else {
            industryName.setTextColor(activity.color(R.color.jike_text_dark_gray))
            ivRightIcon.setImageResource(R.drawable.ic_common_arrow_right)
            ivRightIcon.visibility = View.VISIBLE
        }
    }
}
