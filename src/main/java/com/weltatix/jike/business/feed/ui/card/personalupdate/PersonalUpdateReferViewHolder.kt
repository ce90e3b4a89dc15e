/*
 * Base holder for personal-update cards that show referenced entries inside the layRefer
 * container. Each bind empties the container, adds getReferCount entries built by the subclass
 * with thin dividers between them, and, when getReferText is non-null, adds a divider and a
 * centred clickable footer. Subclasses supply the count, the entry views, the footer text and the
 * footer's click action. The container's rounded gray background is applied once, at construction.
 */
package com.weltatix.jike.business.feed.ui.card.personalupdate

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.jakewharton.rxbinding2.view.clicks
import com.weltatix.jike.core.click.view.DaTextView
import com.weltatix.jike.core.click.view.NightView
import com.weltatix.jike.core.scaffold.adapter.ItemList
import com.weltatix.jike.data.server.meta.type.personalupdate.PersonalUpdate
import com.weltatix.jike.view.widget.GradualLinearLayout
import com.weltatix.jike.widget.view.ViewDecorator
import io.belvinor.android.sdk.attr.dimensionPixelSize
import io.belvinor.android.sdk.attr.dip
import io.belvinor.jellow.R

abstract class PersonalUpdateReferViewHolder<T : PersonalUpdate>(item: View, host: ItemList<*>) : PersonalUpdateViewHolder<T>(item, host) {

    init {
        // Runs once per holder; the non-null assertion throws if the inflated layout has no
        // layRefer view.
        ViewDecorator.newCornerFill(R.color.jike_item_gray).setRadius(6f).bind(itemView.findViewById<LinearLayout>(R.id.layRefer)!!)
    }

    override fun onBindExtras(item: T) {
        // Holders are reused across items, so the previous bind's entries and footer must be
        // removed first or they would pile up.
        itemView.findViewById<LinearLayout>(R.id.layRefer)!!.removeAllViews()
        addReferItems()

        getReferText()?.let {
            itemView.findViewById<LinearLayout>(R.id.layRefer)!!.addView(createDivider())
            itemView.findViewById<LinearLayout>(R.id.layRefer)!!.addView(createReferView(it))
        }
    }

    private fun addReferItems() {
        // Dividers go only between entries: a count of 3 gives entry0, divider, entry1, divider,
        // entry2, which is five children, and a count of 0 adds nothing.
        repeat(getReferCount()) {
            if (it > 0) {
                itemView.findViewById<LinearLayout>(R.id.layRefer)!!.addView(createDivider())
            }

            // Each entry is built from the holder's current data and its index, with the container
            // passed as parent.
            itemView.findViewById<LinearLayout>(R.id.layRefer)
                    .addView(createReferItem(itemView.findViewById(R.id.layRefer)!!, data, it))
        }
    }

    private fun createDivider(): View {
        return NightView(context2).apply {
            setBackgroundColorRes(R.color.jike_divider_gray)
            // The width of -1 matches the parent and the height is the thin-divider dimension,
            // giving a full-width horizontal rule.
            layoutParams = ViewGroup.LayoutParams(-1, context.dimensionPixelSize(R.dimen.divider_size_thin))
        }
    }

    private fun createReferView(text: String): View {
        val tvRefer = DaTextView(context2).apply {
            setText(text)
            setTextColorRes(R.color.jike_text_medium_gray)
            setTextSize(14f)
            // The values of -2 wrap the text in both directions.
            layoutParams = ViewGroup.LayoutParams(-2, -2)
        }

        return GradualLinearLayout(context2).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            // Keeps the existing horizontal padding and sets 12dp of vertical padding.
            setPadding(paddingLeft, context.dip(12), paddingRight, context.dip(12))
            // Each footer created gets its own subscription, and the action is fetched from
            // getOnReferClick only when the tap happens.
            clicks().subscribe { getOnReferClick().invoke() }
            layoutParams = ViewGroup.LayoutParams(-1, -2)

            addView(tvRefer)
        }
    }

    protected abstract fun getReferText(): String?
    protected abstract fun getReferCount(): Int
    protected abstract fun createReferItem(parent: ViewGroup, item: T, position: Int): View
    protected abstract fun getOnReferClick(): () -> Unit
}
