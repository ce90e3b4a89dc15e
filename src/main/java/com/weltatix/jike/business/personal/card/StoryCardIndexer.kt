/*
 * Chooses which of the two StoryPortraitCard binders draws a card, based on whether the card's
 * story is null.
 */
package com.weltatix.jike.business.personal.card

import com.weltatix.jike.core.scaffold.multitype.IndexProvider
import com.weltatix.jike.data.client.ClientItem
import com.weltatix.jike.data.server.meta.personal.StoryPortraitCard

internal class StoryCardIndexer : IndexProvider<ClientItem> {
    companion object {
        val instance = StoryCardIndexer()
    }

    // 0 selects the empty-story layout, 1 the story layout
    override fun index(index: Int, neo: ClientItem): Int {
        (neo as StoryPortraitCard).story ?: return 0
        // A non-null story selects the second binder. The index argument is not used.
        return 1
    }
}
