/*
 * Abstract FunctionalCardViewHolder subclass that adds no members of its own.
 */
package com.weltatix.jike.business.feed.ui.horizontal.item

import android.view.View
import com.weltatix.jike.core.scaffold.adapter.ItemList

abstract class FunctionalCardBaseViewHolder(
        view: View, host: ItemList<*>,
) : FunctionalCardViewHolder(view, host) {

}
