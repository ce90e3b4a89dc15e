/*
 * Builds a plain SimpleViewHolder for the stub layout, which PersonalCardAdapter registers for
 * UnknownPortraitCard items.
 */
package com.weltatix.jike.business.personal.card

import android.view.View
import com.weltatix.jike.business.core.viewholder.SimpleViewHolder
import com.weltatix.jike.core.scaffold.recyclerview.ViewHolderHost

internal class UnknownCardHolderFactory : Function2<View, ViewHolderHost<*>, SimpleViewHolder> {
    companion object {
        val instance = UnknownCardHolderFactory()
    }

    override fun invoke(view: View, host: ViewHolderHost<*>): SimpleViewHolder {
        return SimpleViewHolder(view, host)
    }
}
