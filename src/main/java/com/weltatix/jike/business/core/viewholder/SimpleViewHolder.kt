/*
 * Holder for items that need no binding and no custom margin, keeping only the exposure tracking
 * it inherits.
 */
package com.weltatix.jike.business.core.viewholder

import android.view.View
import com.weltatix.jike.core.scaffold.adapter.ItemList

class SimpleViewHolder(itemView: View, host: ItemList<*>) : ExposureViewHolder<Any>(itemView, host) {
    override fun onBind(data: Any?, item: Any, position: Int) {
    }

    override fun getCustomMargin(position: Int): Int = 0
}
