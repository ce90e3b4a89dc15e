/*
 * Holds ButterKnife-bound views of a topic entrance: the topic picture, topic name, action text
 * and a text switcher.
 */
package com.weltatix.jike.business.feed.ui.card.post.presenter

import android.widget.ImageView
import android.widget.TextView
import butterknife.BindView
import com.weltatix.jike.business.feed.ui.widget.TextSwitchView
import io.belvinor.jellow.R

class TopicEntrancePresenter {

    /**
     * All fields are lateinit, so reading one before ButterKnife binds this object throws.
     */
    @BindView(R.id.iv_topic_pic)
    lateinit var ivTopicPic: ImageView

    @BindView(R.id.tv_topic)
    lateinit var tvTopic: TextView

    @BindView(R.id.tv_topic_action)
    lateinit var tvTopicAction: TextView

    @BindView(R.id.ts_content)
    lateinit var tsContent: TextSwitchView
}
