/*
 * Fills the author header of a share card. It loads the message user's avatar with a 4 dp top
 * offset, white background and top line, and sets the user's screen name. The topic tag is filled
 * only when the message has a topic.
 */
package com.weltatix.jike.business.sso.ui.ugc

import android.widget.TextView
import butterknife.BindView
import com.weltatix.jike.business.personalupdate.create.ui.widget.TopicTagLayout
import com.weltatix.jike.data.server.meta.type.message.UgcMessage
import com.weltatix.jike.ui.activity.RgGenericActivity
import com.weltatix.jike.ui.image.AvatarLoader
import com.weltatix.jike.ui.image.ImageOptions
import com.weltatix.jike.widget.view.badge.BadgeImageView
import io.belvinor.android.sdk.attr.dip
import io.belvinor.android.sdk.core.view.takeIfVisible
import io.belvinor.jellow.R

class ShareUgcHeaderPresenter(activity: RgGenericActivity<*>) : UgcSharePresenter(activity) {

    @BindView(R.id.iv_avatar)
    lateinit var ivAvatar: BadgeImageView
    @BindView(R.id.tv_username)
    lateinit var tvUsername: TextView
    @BindView(R.id.lay_topic_tag)
    lateinit var layTopicTag: TopicTagLayout

    override fun bind(ugcMessage: UgcMessage) {
        val user = ugcMessage.user
        // The 4 dp offset is computed from the username view's context, so it scales with that
        // view's screen density.
        AvatarLoader.loadAvatar(user, ivAvatar, ImageOptions.newOpt().apply {
            topOffset = tvUsername.context.dip(4f)
            backgroundColor = R.color.white
            hasTopLine = true
        })

        tvUsername.text = user.screenName()
        // setData runs only on a non-null takeIfVisible result, so ugcMessage.topic is read only
        // when hasTopic() is true.
        layTopicTag.takeIfVisible {
            ugcMessage.hasTopic()
        }?.setData(ugcMessage.topic)
    }
}
