/*
 * Binds a section footer using only the behaviour inherited from SectionFooterViewHolder.
 */
package com.weltatix.jike.business.feed.ui.section

import android.view.View
import com.weltatix.jike.core.scaffold.adapter.ItemList

class PlainSectionFooterViewHolder(itemView: View, host: ItemList<*>) : SectionFooterViewHolder(itemView, host) {

}
