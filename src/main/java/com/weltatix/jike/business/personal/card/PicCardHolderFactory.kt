/*
 * Builds a PicPortraitCardViewHolder from an inflated view and its host for the picture card
 * binder.
 */
package com.weltatix.jike.business.personal.card

import android.view.View
import com.weltatix.jike.core.scaffold.recyclerview.ViewHolderHost

internal class PicCardHolderFactory : Function2<View, ViewHolderHost<*>, PicPortraitCardViewHolder> {
    companion object {
        val instance = PicCardHolderFactory()
    }

    override fun invoke(view: View, host: ViewHolderHost<*>): PicPortraitCardViewHolder {
        return PicPortraitCardViewHolder(view, host)
    }
}
