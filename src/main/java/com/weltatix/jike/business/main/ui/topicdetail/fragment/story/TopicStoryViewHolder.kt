/*
 * Shows one story in a topic's list: the story picture with rounded corners, plus the author's
 * avatar and name. Tapping the card opens the author's profile. bindViews sets up the click stream
 * once for the holder. onBind refreshes the images and text for each item. The click handler reads
 * `data` at tap time, so it always acts on whichever story was bound last.
 */
package com.weltatix.jike.business.main.ui.topicdetail.fragment.story

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import butterknife.BindView
import com.jakewharton.rxbinding2.internal.AnyToUnit
import com.jakewharton.rxbinding2.view.RxView
import com.weltatix.jike.business.core.viewholder.ExposureViewHolder
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.contract.PageTrack
import com.weltatix.jike.core.scaffold.adapter.ItemList
import com.weltatix.jike.data.server.meta.story.Story
import com.weltatix.jike.glide.request.RgGlideRequests
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.ui.image.AvatarLoader
import com.weltatix.jike.widget.transform.RoundedCornerTransform
import io.belvinor.jellow.R

class TopicStoryViewHolder(v: View, host: ItemList<*>) : ExposureViewHolder<Story>(v, host) {

    @BindView(R.id.iv_avatar)
    lateinit var ivAvatar: ImageView
    @BindView(R.id.iv_pic)
    lateinit var ivPic: ImageView
    @BindView(R.id.tv_username)
    lateinit var tvUsername: TextView


    override fun bindViews() {
        super.bindViews()

        // A tap does nothing unless both `data` and its user are non-null.
        RxView.clicks(itemView)
                .map(AnyToUnit)
                .subscribe {
                    data?.let {
                        it.user?.apply {
                            Navigator.openProfile(itemView.context, this)
                            // Inside `apply`, `this` is the user but `it` is still the story. The
                            // page name, content type and id therefore come from the story, and
                            // readStatusTrack is added as an extra entry.
                            ServiceHub.getStatService().trackClickArgs(PageTrack.of("view_user", it.currentPageName())
                                    .addParams(mapOf("content_type" to it.type,
                                            "content_id" to it.id,
                                            readStatusTrack)))
                        }
                    }
                }
    }

    override fun onBind(oldItem: Story?, newItem: Story, position: Int) {
        // `let` is used without `?.`, so this block runs even when picture is null. A load is
        // still issued with a null URL instead of leaving a recycled item's picture in place.
        newItem.picture.let { picture ->
            RgGlideRequests.with(itemView)
                    .load(picture?.preferThumbnailUrl())
                    .transform(RoundedCornerTransform(itemView.context))
                    .into(ivPic)
        }
        // Same for a null user: AvatarLoader still gets called and the name text is set to null.
        newItem.user.let { user ->
            AvatarLoader.loadAvatar(user, ivAvatar)
            tvUsername.text = user?.screenName()
        }
    }
}
