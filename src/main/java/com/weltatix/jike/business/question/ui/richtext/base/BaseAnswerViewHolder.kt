/*
 * Base RecyclerView holder that binds its ButterKnife views when it is built. It keeps the last
 * item passed to setItem and exposes it read-only as item, which is null until the first bind.
 */
package com.weltatix.jike.business.question.ui.richtext.base

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import butterknife.ButterKnife

open class BaseAnswerViewHolder<T>(itemView: View)
    : RecyclerView.ViewHolder(itemView) {
    private var currentItem: T? = null

    val item: T?
        get() = currentItem

    init {
        ButterKnife.bind(this, itemView)
    }

    open fun setItem(item: T) {
        this.currentItem = item
    }
}
