/*
 * Builds a MusicPortraitCardViewHolder from an inflated view and its host. The music card binder
 * uses it to create its holders.
 */
package com.weltatix.jike.business.personal.card

import android.view.View
import com.weltatix.jike.core.scaffold.recyclerview.ViewHolderHost

internal class MusicCardHolderFactory : Function2<View, ViewHolderHost<*>, MusicPortraitCardViewHolder> {
    companion object {
        val instance = MusicCardHolderFactory()
    }

    override fun invoke(view: View, host: ViewHolderHost<*>): MusicPortraitCardViewHolder {
        return MusicPortraitCardViewHolder(view, host)
    }
}
