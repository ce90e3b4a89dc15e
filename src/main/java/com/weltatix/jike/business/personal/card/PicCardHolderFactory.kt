package com.weltatix.jike.business.personal.card

import android.view.View
import com.weltatix.jike.core.scaffold.adapter.ItemList

/**
 * Shared stateless factory producing holders for picture portrait cards; keeps no state between
 * calls.
 */
internal class PicCardHolderFactory : Function2<View, ItemList<*>, PicPortraitCardViewHolder> {
    companion object {
        val instance = PicCardHolderFactory()
    }

    override fun invoke(view: View, host: ItemList<*>): PicPortraitCardViewHolder {
        return PicPortraitCardViewHolder(view, host)
    }
}
