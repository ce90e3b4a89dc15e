/*
 * Text share card for a post: after the parent binds the author header, it shows the topic tag
 * only when the post has a topic, then sets the post content.
 */
package com.weltatix.jike.business.sso.share.wmp.post

import android.widget.TextView
import butterknife.BindView
import com.weltatix.jike.business.personalupdate.create.ui.widget.TopicTagLayout
import com.weltatix.jike.data.server.meta.type.message.UserMessage
import io.belvinor.android.sdk.core.view.takeIfVisible
import io.belvinor.jellow.R

open class PostTextShare(private val post: UserMessage) : PostLargeHeaderShare(post, R.layout.layout_wmp_card_original_post_text) {

    @BindView(R.id.lay_topic_tag)
    lateinit var layTopicTag: TopicTagLayout

    @BindView(R.id.tv_content)
    lateinit var tvContent: TextView

    override fun onBind() {
        // Header binding has to run first, or the screen name and subtitle views stay unset.
        super.onBind()
        layTopicTag.takeIfVisible { post.hasTopic() }?.apply {
            setData(post.topic)
        }

        tvContent.text = post.content
    }
}
