/*
 * A story card whose tap asks the user to log in instead of opening content, then records the tap
 * as a profile card click. Each bind shows the card user's avatar as a rounded background image.
 */
package com.weltatix.jike.business.personal.card

import android.view.View
import android.widget.ImageView

import butterknife.BindView

import com.jakewharton.rxbinding2.view.clicks
import com.weltatix.jike.business.main.ui.topicdetail.RoundedCornerTransformation
import com.weltatix.jike.core.scaffold.adapter.ItemList
import com.weltatix.jike.data.server.meta.personal.StoryPortraitCard
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.glide.request.RgGlideRequests
import com.weltatix.jike.helper.mapNonNull
import com.weltatix.jike.widget.transform.RoundedCornerTransform

import io.belvinor.jellow.R

class EmptyStoryCardViewHolder(itemView: View, host: ItemList<*>) : BaseStoryCardViewHolder(itemView, host) {
    @BindView(R.id.iv_background)
    lateinit var ivBackground: ImageView

    override fun bindViews() {
        super.bindViews()
        // Data is read when the tap happens, so the handler always sees the card currently bound.
        itemView.clicks()
                .mapNonNull { data }
                .subscribe {
                    Navigator.requireLogin(itemView.context)
                    trackProfileCard()
                }

    }

    override fun onBind(card: StoryPortraitCard?, newItem: StoryPortraitCard, position: Int) {
        // super sets the title first. The safe calls mean a missing user or avatar reaches load as
        // null rather than throwing. Both transforms are applied to the loaded bitmap in the order
        // given.
        super.onBind(card, newItem, position)
        RgGlideRequests
                .with(ivBackground)
                .asBitmap()
                .placeholder(R.drawable.round_rect_radius_4_img_placeholder)
                .load(newItem.user?.avatarImage?.picUrl)
                .transform(RoundedCornerTransformation(150), RoundedCornerTransform(context2))
                .into(ivBackground)


    }
}
