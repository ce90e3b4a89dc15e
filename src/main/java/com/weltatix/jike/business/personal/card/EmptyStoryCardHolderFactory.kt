/*
 * Builds an EmptyStoryCardViewHolder from an inflated view and its host, for the StoryPortraitCard
 * binder that has no story to show.
 */
package com.weltatix.jike.business.personal.card

import android.view.View
import com.weltatix.jike.core.scaffold.recyclerview.ViewHolderHost

internal class EmptyStoryCardHolderFactory : Function2<View, ViewHolderHost<*>, EmptyStoryCardViewHolder> {
    companion object {
        val instance = EmptyStoryCardHolderFactory()
    }

    override fun invoke(view: View, host: ViewHolderHost<*>): EmptyStoryCardViewHolder {
        return EmptyStoryCardViewHolder(view, host)
    }
}
