/*
 * Shows a user row for the topic's guard list on top of UserViewHolder's own binding. A tap on the
 * gradual layer, and the follow view's followedAction, both call itemView.performClick(), which
 * routes them to whatever click listener is set on itemView. onBind may attach a follow presenter
 * and then sets the card's top margin from the item before it.
 */
package com.weltatix.jike.business.main.ui.topicdetail.involved

import android.view.View
import android.view.ViewGroup
import androidx.core.view.updateLayoutParams
import butterknife.BindView
import com.jakewharton.rxbinding2.view.RxView
import com.weltatix.jike.business.user.ui.UserViewHolder
import com.weltatix.jike.core.scaffold.adapter.ItemList
import com.weltatix.jike.data.server.meta.section.SectionHeader
import com.weltatix.jike.data.server.meta.type.TypeNeo
import com.weltatix.jike.data.server.meta.user.User
import com.weltatix.jike.global.UserManager
import com.weltatix.jike.ui.presenter.FollowPresenter
import io.belvinor.android.sdk.attr.dip
import io.belvinor.android.sdk.core.view.takeIfVisible
import io.belvinor.jellow.R

class TopicGuardUserViewHolder(itemView: View, host: ItemList<*>) : UserViewHolder(itemView, host) {

    @BindView(R.id.lay_card)
    lateinit var layCard: ViewGroup

    @BindView(R.id.lay_gradual)
    lateinit var layGradual: ViewGroup

    @BindView(R.id.btn_involved_follow)
    lateinit var btnInvolvedFollow: InvolvedUserFollowView

    override fun bindViews() {
        super.bindViews()

        btnInvolvedFollow.followedAction = { itemView.performClick() }

        RxView.clicks(layGradual).subscribe { itemView.performClick() }
    }

    override fun onBind(oldItem: User?, item: User, dataPosition: Int) {
        super.onBind(oldItem, item, dataPosition)

        // A FollowPresenter is attached only when takeIfVisible returns the follow view; its
        // predicate is that the user is not yet followed.
        btnInvolvedFollow.takeIfVisible(predicate = { !UserManager.getInstance().isFollowed(item) })?.apply {
            FollowPresenter(this, item, false).setConfirmUnfollow(false)
        }

        // Only the top margin changes here: 15dp after any SectionHeader and 3dp after anything
        // else. At position 0 the card keeps its existing margin.
        if (dataPosition > 0) {
            // The cast throws ClassCastException if the previous adapter item is not a TypeNeo.
            val precedingItem = adapterRaw.items[dataPosition - 1] as TypeNeo
            val precededBySectionHeader = precedingItem is SectionHeader

            layCard.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                topMargin = itemView.context.dip(if (precededBySectionHeader) 15f else 3f)
            }
        }
    }

}
