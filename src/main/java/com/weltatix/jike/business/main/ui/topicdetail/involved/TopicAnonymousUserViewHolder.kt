/*
 * A fixed row for an anonymous topic creator. It shows a placeholder avatar and a localized
 * anonymous label, hides the bio and follow button, and gives the card a 15dp top margin. All
 * setup happens once in bindViews. onBind leaves the views unchanged, so every bound User looks
 * the same.
 */
package com.weltatix.jike.business.main.ui.topicdetail.involved

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import butterknife.BindView
import com.weltatix.jike.business.core.viewholder.ExposureViewHolder
import com.weltatix.jike.core.scaffold.adapter.ItemList
import com.weltatix.jike.core.util.ResUtil
import com.weltatix.jike.data.server.meta.user.User
import com.weltatix.jike.glide.request.RgGlideRequests
import com.weltatix.jike.view.widget.GradualRelativeLayout
import io.belvinor.android.sdk.attr.dip
import io.belvinor.jellow.R

class TopicAnonymousUserViewHolder(itemView: View, host: ItemList<*>) : ExposureViewHolder<User>(itemView, host) {

    @BindView(R.id.iv_avatar)
    lateinit var ivAvatar: ImageView
    @BindView(R.id.tv_username)
    lateinit var tvUserName: TextView
    @BindView(R.id.lay_gradual)
    lateinit var layGradual: GradualRelativeLayout
    @BindView(R.id.tv_bio)
    lateinit var tvBio: View
    @BindView(R.id.btn_involved_follow)
    lateinit var btnFollow: View
    @BindView(R.id.lay_card)
    lateinit var layCard: View

    override fun bindViews() {
        super.bindViews()
        btnFollow.visibility = View.GONE
        tvBio.visibility = View.GONE
        layGradual.onReset()
        (layCard.layoutParams as ViewGroup.MarginLayoutParams).apply {
            topMargin = itemView.context.dip(15)
            layCard.layoutParams = this
        }
        // Loads a drawable resource rather than a URL, so the avatar does not depend on any User
        // data.
        RgGlideRequests.with(itemView).load(R.drawable.placeholder_anonymous_topic_creator).into(ivAvatar)
        tvUserName.text = ResUtil.getString(R.string.anonymous_user)
    }

    override fun onBind(oldItem: User?, item: User, position: Int) {
    }
}
