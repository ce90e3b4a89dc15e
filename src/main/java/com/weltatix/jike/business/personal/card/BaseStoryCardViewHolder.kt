/*
 * Base for story portrait cards. bindViews paints the big and small shadow views with fixed-colour
 * corner fills, and onBind sets only the title. Subclasses add their own click handling and report
 * it through trackProfileCard.
 */
package com.weltatix.jike.business.personal.card

import android.view.View
import android.widget.TextView

import butterknife.BindView

import com.weltatix.jike.business.core.viewholder.ExposureViewHolder
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.contract.PageTrack
import com.weltatix.jike.core.scaffold.adapter.ItemList
import com.weltatix.jike.data.server.meta.personal.StoryPortraitCard
import com.weltatix.jike.widget.view.ViewDecorator

import io.belvinor.jellow.R

abstract class BaseStoryCardViewHolder(itemView: View, host: ItemList<*>) : ExposureViewHolder<StoryPortraitCard>(itemView, host) {
    @BindView(R.id.shadow_small)
    lateinit var shadowSmall: View
    @BindView(R.id.shadow_big)
    lateinit var shadowBig: View
    @BindView(R.id.tv_title)
    lateinit var tvTitle: TextView

    /**
     * The shadow fills depend only on colour resources, not on the item, so they are set up here
     * and not on each bind.
     */
    override fun bindViews() {
        super.bindViews()

        ViewDecorator.newCornerFill(R.color.jike_story_card_shadow_big)
                .setCornerFlags(6)
                .bind(shadowBig)

        ViewDecorator.newCornerFill(R.color.jike_story_card_shadow_small)
                .setCornerFlags(6)
                .bind(shadowSmall)
    }

    /**
     * This does not call super.onBind. An empty title leaves whatever text the TextView already
     * holds, from the layout or an earlier bind.
     */
    override fun onBind(card: StoryPortraitCard?, newItem: StoryPortraitCard, position: Int) {
        newItem.title.takeIf { it.isNotEmpty() }?.let { tvTitle.text = it }
    }

    /**
     * Unlike trackClick in BaseCardViewHolder, the sid is always "profile_card" and the event
     * comes from PageTrack.of.
     */
    protected fun trackProfileCard() {
        ServiceHub.statService.trackClickArgs(PageTrack.of("profile_card", ServiceHub.statService.getViewName(itemView))
                .addParams(data.trackInfoMap()))
    }
}
