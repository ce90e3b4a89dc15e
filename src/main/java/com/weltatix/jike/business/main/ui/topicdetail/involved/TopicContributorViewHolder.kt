/*
 * Shows one contributor row: the user's avatar, name, activity summary and recent posts, with
 * spacing that depends on the items around it. bindViews sets up the click handling once per
 * holder. onBind then fills the views for each item and reads the adapter's item list to pick the
 * container's top and bottom margins. Two paths open the user's profile through openProfile, which
 * also records a "view_user" click: a tap on the gradual layer, and the follow view's
 * followedAction.
 */
package com.weltatix.jike.business.main.ui.topicdetail.involved

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import butterknife.BindView
import com.jakewharton.rxbinding2.view.RxView
import com.weltatix.jike.business.core.viewholder.ExposureViewHolder
import com.weltatix.jike.business.main.explore.widget.UserPostsLayout
import com.weltatix.jike.business.user.SingleUserSliceTextBuilder
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.click.view.DaImageView
import com.weltatix.jike.core.scaffold.adapter.ItemList
import com.weltatix.jike.data.server.meta.section.SectionHeader
import com.weltatix.jike.data.server.meta.topic.Contributor
import com.weltatix.jike.data.server.meta.type.TypeNeo
import com.weltatix.jike.data.server.meta.type.message.Message
import com.weltatix.jike.data.server.meta.user.User
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.global.UserManager
import com.weltatix.jike.ui.image.AvatarLoader
import com.weltatix.jike.ui.presenter.FollowPresenter
import com.weltatix.jike.widget.view.slicetext.SliceTextView
import io.belvinor.android.sdk.attr.dip
import io.belvinor.android.sdk.core.view.takeIfVisible
import io.belvinor.jellow.R

class TopicContributorViewHolder(itemView: View, host: ItemList<*>) : ExposureViewHolder<Contributor>(itemView, host) {
    @BindView(R.id.lay_container)
    lateinit var layContainer: View

    @BindView(R.id.lay_gradual)
    lateinit var layGradual: View

    @BindView(R.id.iv_avatar)
    lateinit var ivAvatar: DaImageView

    @BindView(R.id.stv_username)
    lateinit var stvUsername: SliceTextView

    @BindView(R.id.tv_achievement)
    lateinit var tvAchievement: TextView

    @BindView(R.id.btn_involved_follow)
    lateinit var btnInvolvedFollow: InvolvedUserFollowView

    @BindView(R.id.lay_message_container)
    lateinit var layMessageContainer: UserPostsLayout

    override fun bindViews() {
        super.bindViews()

        // The lambda reads data when it runs, not when it is assigned, so it always uses the item
        // bound at the moment of the click.
        btnInvolvedFollow.followedAction = { openProfile(data.user) }

        RxView.clicks(layGradual)
                .subscribe { openProfile(data.user) }

        stvUsername.setTag(R.id.slice_text_root_view, layGradual)
    }

    private fun openProfile(user: User) {
        Navigator.openProfile(itemView.context, user)
        ServiceHub.statService.trackClick(user, "view_user")
    }

    /**
     * A FollowPresenter is attached only when takeIfVisible returns the follow view; its predicate
     * is that the user is not already followed.
     */
    override fun onBind(oldItem: Contributor?, item: Contributor, dataPosition: Int) {

        bindUser(item.user)
        bindPosts(item.posts)

        // data layout
        val params = layContainer.layoutParams as ViewGroup.MarginLayoutParams
        // At position 0 the margins are not touched, so the container keeps whatever margins it
        // already has.
        if (dataPosition > 0) {
            // The cast assumes every adapter item is a TypeNeo; any other type throws
            // ClassCastException.
            val precedingItem = adapterRaw.items[dataPosition - 1] as TypeNeo
            // Top margin is 15dp only directly after a section header whose sectionViewType is
            // PERIODIC_CONTRIBUTOR or TOPIC_TALENT, and 3dp otherwise. Example: for [header
            // TOPIC_TALENT, contributor A, contributor B], A gets 15dp and B gets 3dp.
            val precededByContributorSection = {
                precedingItem is SectionHeader
                        && listOf("PERIODIC_CONTRIBUTOR", "TOPIC_TALENT").contains(precedingItem.sectionViewType)
            }
            params.topMargin = itemView.context.dip(if (precededByContributorSection()) 15f else 3f)
            // Bottom margin is 15dp when a next item exists and is not a Contributor, and 10dp
            // when this is the last item or another Contributor follows. Continuing the example
            // with [..., B, header X], A gets 10dp and B gets 15dp.
            val followedByOthers = adapterRaw.items.size > (dataPosition + 1) && (adapterRaw.items[dataPosition + 1] is Contributor).not()
            params.bottomMargin = itemView.context.dip(if (followedByOthers) 15f else 10f)
        }
    }

    private fun bindUser(user: User) {
        btnInvolvedFollow.takeIfVisible(predicate = { !UserManager.getInstance().isFollowed(user) })?.apply {
            FollowPresenter(this, user, false).setConfirmUnfollow(false)
        }
        AvatarLoader.loadAvatar(user, ivAvatar)
        stvUsername.setSlices(SingleUserSliceTextBuilder(user).toSliceTexts(stvUsername))
        tvAchievement.text = user.topicActivitySummary
    }

    private fun bindPosts(posts: List<Message>) {
        layMessageContainer.setMessages(posts)
    }

    /**
     * Returns 0 for every position, because dip(0f) converts to 0 pixels.
     */
    override fun getCustomMargin(position: Int): Int = itemView.context.dip(0f)
}
