/*
 * Builds a ButtonPortraitCardViewHolder from an inflated view and its host. A card binder can then
 * create holders without naming the holder class.
 */
package com.weltatix.jike.business.personal.card

import android.view.View
import com.weltatix.jike.core.scaffold.recyclerview.ViewHolderHost

internal class ButtonCardHolderFactory : Function2<View, ViewHolderHost<*>, ButtonPortraitCardViewHolder> {
    companion object {
        /**
         * This shared instance holds no state, so every binder can reuse it.
         */
        val instance = ButtonCardHolderFactory()
    }

    override fun invoke(view: View, host: ViewHolderHost<*>): ButtonPortraitCardViewHolder {
        return ButtonPortraitCardViewHolder(view, host)
    }
}
