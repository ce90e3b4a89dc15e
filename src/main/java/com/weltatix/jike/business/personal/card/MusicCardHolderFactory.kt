package com.weltatix.jike.business.personal.card

import android.view.View
import com.weltatix.jike.core.scaffold.adapter.ItemList

/**
 * Shared stateless factory producing holders for music portrait cards; keeps no state between
 * calls.
 */
internal class MusicCardHolderFactory : Function2<View, ItemList<*>, MusicPortraitCardViewHolder> {
    companion object {
        val instance = MusicCardHolderFactory()
    }

    override fun invoke(view: View, host: ItemList<*>): MusicPortraitCardViewHolder {
        return MusicPortraitCardViewHolder(view, host)
    }
}
