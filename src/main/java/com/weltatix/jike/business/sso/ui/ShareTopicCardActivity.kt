/*
 * Shows a share card for one topic. checkIntent reads the topic and an optional event bundle from
 * the intent. setupContent then fills the card: it loads the topic icon, puts a rounded-corner
 * background behind it, and adds the name, intro, subscriber count with up to eight avatars, and
 * the maintainer line. After that it calls onBitmapReady. Sharing goes through the
 * TopicShareHelper made in createShareHelper. onFilesReady passes the topic, the event bundle and
 * the image URLs to that helper, and shareUrl builds the topic link. onFilesReady and shareUrl
 * both use topic!!, so they throw if the intent carried no topic.
 */
package com.weltatix.jike.business.sso.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.LifecycleOwner
import butterknife.BindView
import com.weltatix.jike.business.main.ui.topicdetail.RoundedCornerTransformation
import com.weltatix.jike.business.sso.share.helper.AbsHelper
import com.weltatix.jike.business.sso.share.helper.platform.PlatformShareHelper
import com.weltatix.jike.business.sso.share.helper.platform.TopicShareHelper
import com.weltatix.jike.core.util.ResUtil
import com.weltatix.jike.data.client.ClientItem
import com.weltatix.jike.data.server.meta.topic.Topic
import com.weltatix.jike.glide.request.RgGlideRequests
import com.weltatix.jike.helper.CountFormatter
import com.weltatix.jike.helper.bindLifecycle
import com.weltatix.jike.ui.image.ImageOptions
import com.weltatix.jike.ui.image.TopicImageLoader
import com.weltatix.jike.view.widget.AvatarStackLayout
import com.weltatix.jike.widget.transform.CornerPathBuilder
import com.weltatix.jike.widget.transform.RoundedCornerTransform
import io.belvinor.android.sdk.attr.color
import io.belvinor.android.sdk.attr.dip
import io.belvinor.android.sdk.core.view.takeIfVisible
import io.belvinor.jellow.R

class ShareTopicCardActivity : ShareCardActivity() {

    @BindView(R.id.iv_background)
    lateinit var ivBackground: ImageView
    @BindView(R.id.iv_topic_pic)
    lateinit var ivTopicPic: ImageView
    @BindView(R.id.tv_topic_name)
    lateinit var tvTopicName: TextView
    @BindView(R.id.tv_topic_description)
    lateinit var tvTopicDescription: TextView
    @BindView(R.id.iv_no_follow)
    lateinit var ivNoFollow: ImageView
    @BindView(R.id.tv_topic_subscribe_count)
    lateinit var tvTopicSubscribeCount: TextView
    @BindView(R.id.lay_avatar)
    lateinit var layAvatar: AvatarStackLayout
    @BindView(R.id.tv_screen_name)
    lateinit var tvScreenName: TextView

    private var topic: Topic? = null
    private var shareEventBundle: Bundle? = null

    /**
     * Always returns true, even when the extras are missing, so a null topic is caught only later.
     */
    override fun checkIntent(intent: Intent): Boolean {
        this.topic = intent.getParcelableExtra("topic")
        this.shareEventBundle = intent.getBundleExtra("share_event_bundle")
        return true
    }

    override fun setupToolbar(toolbar: Toolbar) {
        super.setupToolbar(toolbar)
        toolbar.title = "分享圈子卡片"
    }

    override fun getLayoutResId() = R.layout.activity_topic_share_card

    @SuppressLint("SetTextI18n")
    override fun setupContent() {
        super.setupContent()
        this.topic?.let { topic ->
            TopicImageLoader(topic)
                    .setPlaceholderColor(color(R.color.white))
                    .setPlaceholderWidth(dip(3f))
                    .loadInto(ivTopicPic)

            tvTopicName.text = topic.content
            val briefIntro = topic.intro()
            // The intro text is set only when takeIfVisible returns the view, given a predicate
            // that the intro is non-empty.
            tvTopicDescription.takeIfVisible(predicate = { briefIntro.isNotEmpty() })?.text = briefIntro

            var roundedCornerImageRequest = RgGlideRequests.with(this@ShareTopicCardActivity)
                    .load(topic.preferMiddleUrl())

            // Applies two transformations to the background: a 5dp rounded corner and a 17dp
            // corner path from the CORNER_PRESET_A preset.
            roundedCornerImageRequest =
                    roundedCornerImageRequest.transforms(
                            RoundedCornerTransformation(dip(5)),
                            RoundedCornerTransform(this@ShareTopicCardActivity, dip(17).toFloat(), CornerPathBuilder.CORNER_PRESET_A))

            roundedCornerImageRequest.into(ivBackground)

            // The count and avatars show only when there is at least one subscriber and a
            // non-empty list of involved users. Otherwise the no-follow image shows in their
            // place.
            if (topic.subscribersCount > 0 && topic.involvedUsers?.users?.isNotEmpty() == true) {
                ivNoFollow.visibility = View.GONE
                tvTopicSubscribeCount.visibility = View.VISIBLE
                layAvatar.visibility = View.VISIBLE
                tvTopicSubscribeCount.text = "${CountFormatter.formatCappedCount(topic.subscribersCount)} ${topic.subscribersTextSuffix}"
                val option = ImageOptions.builder()
                        .setEnabled(false)
                        .setShowDivider(false)
                        .setBackgroundColor(R.color.white)
                        .setTopOffset(dip(1.5f))
                        .build().apply { hasTopLine = true }
                // Passes at most the first eight involved users to the avatar stack.
                topic.involvedUsers?.users?.take(8)?.let { layAvatar.showUsers(it, option) }
            } else {
                ivNoFollow.visibility = View.VISIBLE
                tvTopicSubscribeCount.visibility = View.GONE
                layAvatar.visibility = View.GONE
            }
            // The maintainer line is set only when takeIfVisible returns the view for a topic with
            // a maintainer. The screen name goes through CountFormatter.ellipsize with the
            // arguments 7 and 7.
            tvScreenName.takeIfVisible(predicate = { topic.hasMaintainer() })?.text =
                    "由 ${CountFormatter.ellipsize(topic.maintainer.screenName(), 7, 7)} 创建"
        }
        // Called straight after the views are filled, without waiting for the Glide loads above to
        // finish.
        this.onBitmapReady()
    }

    override fun exportSnapshot(isSave: Boolean) {
        // Ignores isSave. It subscribes to listenerObs for the Weibo platform string, bound to
        // this activity's lifecycle, and closes the activity when that stream emits.
        listenerObs(R.string.platform_weibo).bindLifecycle(this).subscribe { finish() }
    }

    /**
     * The cast relies on createShareHelper returning a TopicShareHelper.
     */
    override fun onFilesReady(type: Int, compressedImgUrl: String, originalImgUrl: String) {
        (shareHelper as TopicShareHelper).prepareShare(type, topic!!, shareEventBundle, compressedImgUrl, originalImgUrl)
    }

    /**
     * The QR code size comes from the topic_share_card_qr_size dimension resource.
     */
    override fun getQrSize(): Int {
        return ResUtil.getDimensionPixelSize(R.dimen.topic_share_card_qr_size)
    }

    /**
     * Builds the topic link with the "TopicCard" argument.
     */
    override fun shareUrl(): String {
        return AbsHelper.shareLinkForTopic(topic!!, "TopicCard")
    }

    override fun createShareHelper(): PlatformShareHelper<out ClientItem> {
        return TopicShareHelper(this@ShareTopicCardActivity as Activity)
    }
}
