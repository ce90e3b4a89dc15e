/*
 * Builds a StoryPortraitCardViewHolder from an inflated view and its host, for story cards that do
 * have a story.
 */
package com.weltatix.jike.business.personal.card

import android.view.View
import com.weltatix.jike.core.scaffold.recyclerview.ViewHolderHost

internal class StoryCardHolderFactory : Function2<View, ViewHolderHost<*>, StoryPortraitCardViewHolder> {
    companion object {
        val instance = StoryCardHolderFactory()
    }

    override fun invoke(view: View, host: ViewHolderHost<*>): StoryPortraitCardViewHolder {
        return StoryPortraitCardViewHolder(view, host)
    }
}
