/*
 * Shows a topic's introduction: the avatar, title, subscriber count and description, all read from
 * the Topic parcelable in the launching intent. handleIntent must run before initView, since
 * initView reads the lateinit topic.
 */
package com.weltatix.jike.business.main.ui.topicdetail.involved

import android.content.Intent
import android.view.View
import com.weltatix.jike.business.main.ui.topicdetail.prettyIntro
import com.weltatix.jike.business.main.ui.topicdetail.prettySubscribeCount
import com.weltatix.jike.data.server.meta.topic.Topic
import com.weltatix.jike.glide.request.RgGlideRequests
import com.weltatix.jike.ui.fragment.BaseFragment
import com.weltatix.jike.helper.CountFormatter
import com.weltatix.jike.textbuilder.TextStyleBuilder
import com.weltatix.jike.widget.transform.RoundedCornerTransform
import io.belvinor.android.sdk.attr.dip
import io.belvinor.jellow.R
import kotlinx.android.synthetic.main.fragment_topic_introduce.view.*

class TopicIntroFragment : BaseFragment() {

    override fun getLayoutRes(): Int {
      return R.layout.fragment_topic_introduce
    }

    private lateinit var topic:Topic

    override fun handleIntent(intent: Intent) {
        super.handleIntent(intent)
        // A missing extra throws here instead of leaving topic uninitialized.
        topic = intent.getParcelableExtra("topic") ?: throw IllegalArgumentException("Invalid topic.")
    }

    override fun initView(view: View) {
        // The corner radius is 10dp turned into pixels and passed as a float, and the image is
        // loaded as a bitmap into the avatar view.
        RgGlideRequests.with(this).asBitmap().load(topic.preferMiddleUrl()).transform(RoundedCornerTransform(rgActivity, view.context.dip(10f).toFloat())).into(view.ivTopicAvatar)
        view.tvTopicTitle.text = topic.content
        view.tvTopicSubtitle.text = topic.prettySubscribeCount()
        view.tvTopicDescription.text = topic.prettyIntro()
        // This runs after the description text is set, so URL linking and the dark blue, bold
        // style act on text that is already in the view.
        CountFormatter.linkifyUrls(TextStyleBuilder(view.tvTopicDescription, R.color.jike_dark_blue).setBold())
    }

    override fun getPageName(): String = "TOPIC_DETAIL_INTRO"

    override fun isPageTrackingEnabled(): Boolean = false
}
