/*
 * Fills a chat share-card layout from a Message and returns a Completable that finishes once every
 * image load it started has signalled ready. bind decides which sections appear through
 * takeIfVisible predicates built from the message subtype and its media (mediaType, hasText,
 * hasRefer). It then starts avatar and picture loads whose callbacks complete CompletableSubjects
 * merged into the result. bindRefer fills the quoted block: reposts, questions and answers go
 * through ReferFiller, while other messages with a complete raw link go to the media layout
 * directly.
 */
package com.weltatix.jike.business.chat.sharecard

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import butterknife.BindView
import butterknife.ButterKnife

import com.weltatix.jike.widget.transform.RoundedCornerTransform
import com.weltatix.jike.data.server.meta.type.message.Answer
import com.weltatix.jike.data.server.meta.type.message.Message
import com.weltatix.jike.data.server.meta.type.message.OriginalPost
import com.weltatix.jike.data.server.meta.type.message.Question
import com.weltatix.jike.data.server.meta.type.message.Repost
import com.weltatix.jike.data.server.meta.type.message.UserMessage
import com.weltatix.jike.data.server.meta.user.User
import com.weltatix.jike.glide.request.RgGlideRequests
import com.weltatix.jike.ui.image.AvatarLoader
import com.weltatix.jike.ui.image.ImageOptions
import com.weltatix.jike.view.widget.CircleDrawable
import com.weltatix.jike.view.widget.SingleMultiMediaLayout
import com.weltatix.jike.view.widget.refer.ReferData
import com.weltatix.jike.view.widget.refer.ReferFiller
import com.weltatix.jike.widget.transform.AudioCoverTransformation
import com.weltatix.jike.widget.view.ViewDecorator

import io.belvinor.android.sdk.attr.dip
import io.belvinor.android.sdk.core.view.setDrawableLeft
import io.belvinor.android.sdk.core.view.takeIfVisible
import io.belvinor.jellow.R
import io.reactivex.Completable
import io.reactivex.subjects.CompletableSubject

/**
 * The superclass inflates list_item_chat_share_card_message and supplies the view that init binds
 * the fields against.
 */
class MessagePresenter(context: Context) : ShareCardPresenter(context, R.layout.list_item_chat_share_card_message) {

    /**
     * Which media block the card shows, as chosen by mediaType; reposts and answers are NONE even
     * when they carry media.
     */
    private enum class MediaType {
        VIDEO, AUDIO, PIC, NONE
    }

    @BindView(R.id.author_below_divider)
    lateinit var authorBelowDivider: View
    @BindView(R.id.iv_avatar)
    lateinit var ivAvatar: ImageView
    @BindView(R.id.tv_action)
    lateinit var tvAction: TextView
    @BindView(R.id.tv_screen_name)
    lateinit var tvScreenName: TextView
    @BindView(R.id.lay_media)
    lateinit var layMedia: SingleMultiMediaLayout
    @BindView(R.id.lay_user)
    lateinit var layUser: View
    @BindView(R.id.iv_pic)
    lateinit var ivPic: ImageView
    @BindView(R.id.iv_video_icon)
    lateinit var ivVideoIcon: View
    @BindView(R.id.lay_pic)
    lateinit var layPic: View
    @BindView(R.id.lay_audio)
    lateinit var layAudio: View
    @BindView(R.id.iv_audio_bg)
    lateinit var ivAudioBg: ImageView
    @BindView(R.id.iv_audio_pic)
    lateinit var ivAudioPic: ImageView
    @BindView(R.id.tv_audio_title)
    lateinit var tvAudioTitle: TextView
    @BindView(R.id.tv_audio_author)
    lateinit var tvAudioAuthor: TextView
    @BindView(R.id.tv_content)
    lateinit var tvContent: TextView
    @BindView(R.id.lay_refer)
    lateinit var layRefer: View
    @BindView(R.id.refer_group)
    lateinit var referGroup: View
    @BindView(R.id.tv_deleted)
    lateinit var tvDeleted: View
    @BindView(R.id.iv_refer_pic)
    lateinit var ivReferPic: ImageView
    @BindView(R.id.tv_refer_content)
    lateinit var tvReferContent: TextView
    @BindView(R.id.content_or_refer_bottom_margin)
    lateinit var contentOrReferBottomMargin: View
    @BindView(R.id.topic_top_divider)
    lateinit var topicTopDivider: View
    @BindView(R.id.lay_topic)
    lateinit var layTopic: View
    @BindView(R.id.tv_topic)
    lateinit var tvTopic: TextView

    init {
        // Must run before bind, because every lateinit view field is read there and would throw if
        // it were unbound.
        ButterKnife.bind(this, view)
    }

    fun bind(message: Message): Completable {
        // Starts complete; each track() call merges in a fresh subject, so the result completes
        // only when every tracked load has called onComplete. A load that never reports ready
        // leaves the returned Completable pending.
        var completable = Completable.complete()
        // creates a subject that the returned completable also waits for
        val track = {
            val sub = CompletableSubject.create()
            completable = completable.mergeWith(sub)
            sub
        }

        // The block runs only for UserMessage, which is what makes the cast below hold; the
        // subject completes from the avatar load callback in bindUser.
        layUser.takeIfVisible { isUserMessage(message) }?.let { _ ->
            val sub = track()
            message as UserMessage
            val user = message.user
            bindUser(user, actionText(message)) { sub.onComplete() }
        }
        // Shown only for a user message with no media block that still has text or a refer block
        // below it.
        authorBelowDivider.visibility = if (showAuthorDivider(message)) View.VISIBLE else View.GONE

        // Runs only for VIDEO or PIC types; the cover URL takes the video picture first, else the
        // first picture's middle URL, and may be null.
        layPic.takeIfVisible { isVisualMedia(message) }?.let { _ ->
            val sub = track()
            RgGlideRequests.with(ivPic)
                    .asBitmap()
                    .transform(RoundedCornerTransform(ivPic.context))
                    .load(getCoverPicUrl(message))
                    .listenReady { sub.onComplete() }
                    .into(ivPic)

            // The play icon overlays only video covers, since the same picture block serves both
            // types.
            ivVideoIcon.visibility = if (message.hasVideo()) View.VISIBLE else View.GONE
        }

        // mediaType returns AUDIO only when hasAudio() is true, and the !! relies on that implying
        // a non-null audio.
        layAudio.takeIfVisible { isAudio(message) }?.let { _ ->
            val audio = message.audio!!
            // The same thumbnail is loaded twice, as a 10dp rounded background and as the
            // transformed cover, and each load is tracked separately.
            run {
                val sub = track()

                RgGlideRequests.with(ivAudioBg)
                        .asBitmap()
                        .load(audio.thumbnailPicUrl())
                        .transform(RoundedCornerTransform(ivAudioBg.context, ivAudioBg.context.dip(10).toFloat()))
                        .listenReady { sub.onComplete() }
                        .into(ivAudioBg)
            }

            run {
                val sub = track()
                RgGlideRequests.with(ivAudioPic)
                        .asBitmap()
                        .load(audio.thumbnailPicUrl())
                        .transform(AudioCoverTransformation(ivAudioPic.context))
                        .listenReady { sub.onComplete() }
                        .into(ivAudioPic)
            }

            tvAudioTitle.text = audio.title
            tvAudioAuthor.text = audio.author
        }

        tvContent.takeIfVisible { hasText(message) }?.let {
            // An original post with text but no media and no link gets 5 lines; the same post with
            // a picture, or any repost, gets 2.
            it.maxLines = if (mediaType(message) == MediaType.NONE && !hasRefer(message)) 5 else 2
            it.text = getContentText(message)
        }

        // The refer block's own pending loads join the result, so the card waits for them too.
        completable = completable.mergeWith(bindRefer(message))
        // Spacing appears only when the text block or the refer block is present.
        contentOrReferBottomMargin.visibility = if (shouldShowContent(message)) View.VISIBLE else View.GONE

        // Separates the topic from content above; with no text and no refer it is hidden even when
        // a topic exists.
        topicTopDivider.visibility = if (hasTopicAndContent(message)) View.VISIBLE else View.GONE
        layTopic.takeIfVisible { message.hasTopic() }?.let {
            val context = tvTopic.context
            // The circle drawable is drawn 5dp wide with 14dp padding to the left of the topic
            // text.
            val d = CircleDrawable.create(R.color.text_light_gray, R.color.white_ar30)
            val paddingLeft = context.dip(14)
            val drawableSize = context.dip(5)
            tvTopic.setDrawableLeft(d, paddingLeft, drawableSize)
            tvTopic.text = message.topic.content
        }
        return completable
    }

    /**
     * Returns an already complete Completable when the message has no refer block, or when nothing
     * it shows needs loading.
     */
    private fun bindRefer(msg: Message): Completable {
        var completable = Completable.complete()
        layRefer.takeIfVisible { hasRefer(msg) }?.let {
            // background
            if (it.background == null) {
                ViewDecorator.newCornerFill(R.color.background_gray)
                        .setRadius(8f).bind(it)
            }

            val referMsg: Message
            // text and media
            var showMedia = false
            var showUserAvatar = true
            // A repost refers to its target and carries a deleted flag; a question refers to
            // itself; an answer refers to its question. Only reposts can be marked deleted.
            if (msg is Repost || msg is Question || msg is Answer) {
                val isTargetDeleted: Boolean
                if (msg is Repost) {
                    referMsg = msg.target
                    isTargetDeleted = msg.isTargetDeleted
                } else if (msg is Question) {
                    referMsg = msg
                    isTargetDeleted = false
                } else {
                    msg as Answer
                    referMsg = msg.question
                    isTargetDeleted = false
                }

                val referData = ReferData()
                ReferFiller.fillReferData(referMsg, isTargetDeleted, referData)
                tvDeleted.visibility = if (referData.deleted) View.VISIBLE else View.GONE
                // The content group shows only for a non-deleted target; a deleted target shows
                // only tvDeleted and no avatar.
                if (referGroup.takeIfVisible { !referData.deleted } != null) {
                    tvReferContent.text = referData.content

                    val loadSubject = CompletableSubject.create()
                    val mediaCondition = referData.mediaCondition
                    // mediaCondition binds layMedia and reports whether media was shown; when it
                    // is null, showMedia stays false.
                    if (mediaCondition != null) {
                        showMedia = mediaCondition(layMedia, loadSubject)
                    }

                    // The load subject is awaited only when media is shown, so a subject that is
                    // never completed cannot stall the card; otherwise the referenced user's
                    // avatar is shown instead, if there is one.
                    if (showMedia) {
                        completable = completable.mergeWith(loadSubject)
                        showUserAvatar = false
                    } else {
                        val user = referData.user
                        if (user != null) {
                            val sub = CompletableSubject.create()
                            completable = completable.mergeWith(sub)

                            val options = ImageOptions.builder()
                                    .setCallback { sub.onComplete() }
                                    .setColumnCount(0)
                                    .build()
                            // Rounded corners (4dp) instead of the circle crop.
                            options.extraSpace = ivReferPic.context.dip(4)
                            AvatarLoader.loadAvatar(user, ivReferPic, options)
                        } else {
                            showUserAvatar = false
                        }
                    }
                } else {
                    showUserAvatar = false
                }
            } else {
                // Only messages with a complete raw link reach this branch, because hasRefer gates
                // the whole block; the link title is the text and no avatar is shown.
                tvDeleted.visibility = View.GONE

                referMsg = msg
                tvReferContent.text = referMsg.linkInfo.title
                val loadSubject = CompletableSubject.create()
                showMedia = layMedia.bindMessage(referMsg, loadSubject)
                if (showMedia) {
                    completable = completable.mergeWith(loadSubject)
                }
                showUserAvatar = false
            }
            // Applied after both branches, so leftover state from an earlier bind of this view is
            // always overwritten.
            layMedia.visibility = if (showMedia) View.VISIBLE else View.GONE
            ivReferPic.visibility = if (showUserAvatar) View.VISIBLE else View.GONE
        }
        return completable
    }

    /**
     * The callback fires through ImageOptions once the avatar load reports back, which is how
     * bind's subject for the user header completes.
     */
    private fun bindUser(user: User, action: String, callback: () -> Unit) {
        val options = ImageOptions.builder()
                .setCallback(callback).withTopLine().build()
        AvatarLoader.loadAvatar(user, ivAvatar, options)
        tvScreenName.text = user.screenName()
        tvAction.text = action
    }

    /**
     * Picks the action label by subtype. An original post gets a different label when it has
     * video, audio or a complete raw link, and any other UserMessage gets an empty string.
     */
    private fun actionText(msg: UserMessage): String {
        return when (msg) {
            is Question -> "提了问题"
            is Answer -> "回答了问题"
            is Repost -> "转发了"
            is OriginalPost -> if (msg.hasVideo() || msg.hasAudio()
                    || msg.hasCompleteRawLink()) "分享了" else "发布了"
            else -> ""
        }
    }

    private fun isUserMessage(msg: Message): Boolean {
        return msg is UserMessage
    }

    private fun hasText(msg: Message): Boolean {
        // Questions never use the text block even when they have content, because their text
        // appears in the refer block, where they refer to themselves.
        return getContentText(msg).isNotEmpty() && msg !is Question
    }

    private fun shouldShowContent(msg: Message): Boolean {
        return hasText(msg) || hasRefer(msg)
    }

    private fun showAuthorDivider(msg: Message): Boolean {
        return isUserMessage(msg) && mediaType(msg) == MediaType.NONE && shouldShowContent(msg)
    }

    /**
     * Reposts, questions and answers always count as having a refer block; other messages count
     * only with a complete raw link.
     */
    private fun hasRefer(msg: Message): Boolean {
        return msg is Repost ||
                msg is Question ||
                msg is Answer ||
                msg.hasCompleteRawLink()
    }

    private fun hasTopicAndContent(msg: Message): Boolean {
        return msg.hasTopic() && shouldShowContent(msg)
    }

    private fun isVisualMedia(msg: Message): Boolean {
        val mediaType = mediaType(msg)
        return mediaType == MediaType.VIDEO || mediaType == MediaType.PIC
    }

    private fun getCoverPicUrl(msg: Message): String? {
        return msg.video?.picUrl()
                ?: msg.pictures.firstOrNull()?.preferMiddleUrl()
    }

    private fun isAudio(msg: Message): Boolean {
        return mediaType(msg) == MediaType.AUDIO
    }

    private fun getContentText(msg: Message): String {
        // content with line breaks collapsed into spaces
        val content = (msg.content.takeIf { msg.hasContent() } ?: "").replace(Regex("\n+"), " ")

        // add pic flag
        val firstPicTag = "[图片]"
        return when {
            msg is Repost -> {
                // A repost with a picture and content "hi" gives the picture tag, a space, then
                // "hi". Without content the tag stands alone, and a reply-to comment with a
                // picture appends a second tag, for example two tags with no space between them.
                val prefix = if (msg.hasPic()) firstPicTag + (if (msg.hasContent()) " " else "") else ""
                val replyToComment = msg.replyToComment
                val suffix = if (replyToComment != null && replyToComment.hasPic())
                    (if (msg.hasContent()) " " else "") + firstPicTag else ""
                prefix + content + suffix
            }
            // Answers get the tag with no separating space, and only when they have a picture.
            msg is Answer && msg.hasPic() -> {
                firstPicTag + content
            }
            else -> content
        }
    }

    /**
     * Order matters: reposts and answers return NONE before any media check, video wins over
     * audio, audio wins over pictures, and a question with pictures still returns NONE.
     */
    private fun mediaType(msg: Message): MediaType {
        return when {
            msg is Repost -> MediaType.NONE
            msg is Answer -> MediaType.NONE
            msg.hasVideo() -> MediaType.VIDEO
            msg.hasAudio() -> MediaType.AUDIO
            msg.hasPic() && msg !is Question -> MediaType.PIC
            else -> MediaType.NONE
        }
    }

}
