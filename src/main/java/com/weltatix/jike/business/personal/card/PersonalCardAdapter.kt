/*
 * Feed adapter for the horizontal strip of portrait cards. It maps each card class to a layout and
 * a view holder factory, and splits story cards between two layouts. Loading, custom loading and
 * load-more are all switched off. The strip gets its whole list at once through replaceData from
 * PortraitCardsHolder.
 */
package com.weltatix.jike.business.personal.card

import com.weltatix.jike.business.feed.ui.adapter.FeedAdapter
import com.weltatix.jike.business.feed.ui.card.BaseCardBinder
import com.weltatix.jike.data.client.ClientItem
import com.weltatix.jike.data.server.meta.personal.ButtonPortraitCard
import com.weltatix.jike.data.server.meta.personal.MusicPortraitCard
import com.weltatix.jike.data.server.meta.personal.PicPortraitCard
import com.weltatix.jike.data.server.meta.personal.StoryPortraitCard
import com.weltatix.jike.data.server.meta.personal.UnknownPortraitCard
import io.belvinor.jellow.R

class PersonalCardAdapter : FeedAdapter() {
    init {
        // UnknownPortraitCard items get the stub layout and a plain SimpleViewHolder.
        register(UnknownPortraitCard::class.java, BaseCardBinder(R.layout.layout_stub, UnknownCardHolderFactory.instance))
        // The two StoryPortraitCard binders are registered in this order because StoryCardIndexer
        // returns a position among them. Index 0 picks this empty-story binder and 1 picks the
        // story binder on the next line. Swapping the two lines would swap the layouts.
        registerWithIndex<ClientItem>(StoryPortraitCard::class.java, BaseCardBinder(R.layout.list_item_portrait_card_empty_story, EmptyStoryCardHolderFactory.instance), StoryCardIndexer.instance)
        registerWithIndex<ClientItem>(StoryPortraitCard::class.java, BaseCardBinder(R.layout.list_item_portrait_story, StoryCardHolderFactory.instance), StoryCardIndexer.instance)
        register(ButtonPortraitCard::class.java, BaseCardBinder(R.layout.list_item_portrait_card_button, ButtonCardHolderFactory.instance))
        register(MusicPortraitCard::class.java, BaseCardBinder(R.layout.list_item_portrait_card_music, MusicCardHolderFactory.instance))
        register(PicPortraitCard::class.java, BaseCardBinder(R.layout.list_item_portrait_card_pic, PicCardHolderFactory.instance))
    }

    /**
     * No load-more footer is shown, because the list is complete once set.
     */
    override fun isLoadMoreEnabled(): Boolean = false

    override fun isLoadingEnabled(): Boolean = false

    override fun isCustomLoadingEnabled(): Boolean = false
}
