/*
 * Shows a dialog's share sheet and supplies static helpers for building share links, counting
 * shares on the server and reporting share clicks. Before showShareDialog is called, layContainer
 * and tvCancel must be bound and sharePresenter assigned, as AppShareHelper does; choosing an
 * entry then dismisses the dialog and passes the entry's shareMethod to trackShare. Every
 * shareLinkFor* builder runs appendSourceUsername first and appendUtmSource second.
 * appendUtmSource gets the utm_source value for a share method from utmSourceFor. recordShare is
 * the only code here that calls the server, and only when the ShareData holds a message.
 */
package com.weltatix.jike.business.sso.share.helper

import android.app.Activity
import android.app.Dialog
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import butterknife.BindView
import com.weltatix.jike.business.sso.ShareEntryLayout
import com.weltatix.jike.business.sso.share.ShareData
import com.weltatix.jike.business.sso.share.platform.BaseSharePlatform
import com.weltatix.jike.business.sso.ui.ShareCardActivity
import com.weltatix.jike.business.video.ui.activity.videolist.VideoListActivity
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.contract.PageTrack
import com.weltatix.jike.core.json.JsonUtil
import com.weltatix.jike.core.log.Logger
import com.weltatix.jike.core.util.ResUtil
import com.weltatix.jike.core.util.RxUtils
import com.weltatix.jike.data.server.meta.hashtag.HashTag
import com.weltatix.jike.data.server.meta.topic.Topic
import com.weltatix.jike.data.server.meta.type.message.Comment
import com.weltatix.jike.data.server.meta.type.message.Message
import com.weltatix.jike.event.MessageEvent
import com.weltatix.jike.ex.base.RgException
import com.weltatix.jike.global.UserManager
import com.weltatix.jike.global.bus.EventBusHelper
import com.weltatix.jike.model.api.MessageApi
import com.weltatix.jike.network.ApiPaths
import com.weltatix.jike.ui.activity.RgGenericActivity
import com.weltatix.jike.helper.CountFormatter
import com.weltatix.jike.widget.animation.BitmapUtils
import io.belvinor.android.sdk.attr.dip
import io.belvinor.android.sdk.core.view.fakeLayout
import io.belvinor.android.sdk.core.view.takeScreenshot
import io.belvinor.jellow.R

/**
 * 此类用来实现一些公用方法
 */
@Suppress("PropertyName", "PrivatePropertyName")

open class AbsHelper {
    @BindView(R.id.share_content)
    lateinit var layContainer: ViewGroup

    @BindView(R.id.tv_cancel)
    lateinit var tvCancel: View

    /**
     * Must be assigned before showShareDialog, because showShareSheet reads it straight away;
     * otherwise a lateinit access exception is thrown.
     */
    lateinit var sharePresenter: ShareEntryLayout

    fun showShareDialog(activity: Activity, dialog: Dialog, shareHolder: ShareData) {
        // The callback maps its flag to the dialog call: true (the cancel button) uses cancel(),
        // so cancel listeners also run, and false (an entry click) uses a plain dismiss(); 300 is
        // passed on as layoutEntries' delay.
        showShareSheet(activity, { cancel ->
            if (cancel) dialog.cancel() else dialog.dismiss()
        }, 300, shareHolder)
    }


    /**
     * Hook for subclasses to adjust the extras of the built share data before the menu is shown.
     */
    protected open fun onPrepareShare(bundle: Bundle) {}

    /**
     * Hands layoutEntries two entry callbacks. Both dismiss the dialog without cancelling it. Only
     * the first one checks isSharable before tracking, and only the first one closes a hosting
     * ShareCardActivity.
     */
    private fun showShareSheet(activity: Activity, dismiss: ((Boolean) -> Unit), delay: Int, shareHolder: ShareData) {
        sharePresenter.layoutEntries(layContainer, { entry ->
            dismiss(false)
            (entry.value as? BaseSharePlatform)?.let {
                if (it.isSharable) {
                    trackShare(activity, it.shareMethod, shareHolder)
                }
            }
            // When the sheet is hosted by ShareCardActivity, that activity is closed after an
            // entry from the first callback is chosen.
            if (activity is ShareCardActivity) {
                activity.finish()
            }
        }, { entry ->
            dismiss(false)
            (entry.value as? BaseSharePlatform)?.let {
                trackShare(activity, it.shareMethod, shareHolder)
            }
        }, delay)

        tvCancel.setOnClickListener {
            dismiss(true)
        }
    }

    companion object {
        /**
         * Resolved once, when the companion object is first initialised.
         */
        val sloganSentence = ResUtil.getString(R.string.slogan_sentence)

        /**
         * fakeLayout 使用的默认宽度
         */
        private val shareImageWidth = ServiceHub.application.dip(250f)

        /**
         * fakeLayout 使用的默认高度
         */
        private val shareImageHeight = ServiceHub.application.dip(200f)

        /**
         * Passed to takeScreenshot so that the capture bitmap is created by BitmapUtils at the
         * requested size.
         */
        private val screenshotFactory: (width: Int, height: Int) -> Bitmap? = { width, height ->
            BitmapUtils.createBitmap(width, height)
        }

        /**
         * Used by recordShare as case-insensitive substrings, so a method such as "MessageCard"
         * matches "card" and is never sent to the server.
         */
        val shareMethods = listOf("card", "Copy", "Repost", "Browser")

        fun fakeLayout(view: View) {
            view.fakeLayout(shareImageWidth, shareImageHeight)
        }

        fun captureScreenshot(view: View): Bitmap? {
            return view.takeScreenshot(screenshotFactory)
        }

        /**
         * utmSourceFor("Weibo") gives "weibo", so the URL gains utm_source=weibo.
         */
        fun appendWeiboSource(url: String): String {
            return appendUtmSource(url, "Weibo")
        }

        /**
         * 根据调用方的类型生成 link，包含 UTM 信息
         */
        fun shareLinkForTopic(topic: Topic, method: String = ""): String {
            // With no shareLink, a link is built from the topic id; source_username is added
            // first, then utm_source.
            val url = topic.shareLink ?: "https://m.share.example/topics/${topic.id}"
            // With the default method "", utmSourceFor returns "", so only source_username is
            // added.
            return appendUtmSource(appendSourceUsername(url), method)
        }

        @JvmStatic
        fun shareLinkForMessage(message: Message, method: String = ""): String {
            val url = message.shareLink
                ?: "https://m.share.example${ApiPaths.pluralPath(message.type)}/${message.id}"
            return appendUtmSource(appendSourceUsername(url), method)
        }

        fun shareLinkForComment(comment: Comment, method: String): String {
            val url = comment.shareLink
                ?: "https://m.share.example${ApiPaths.pluralPath(comment.targetType)}/${comment.targetId}"
            return appendUtmSource(appendSourceUsername(url), method)
        }

        fun shareLinkForHashTag(hashTag: HashTag, method: String = ""): String {
            val url = hashTag.shareLink ?: "https://m.share.example/hashtags/${hashTag.id}"
            return appendUtmSource(appendSourceUsername(url), method)
        }

        fun appendUtmSource(url: String, method: String): String {
            if (url.isNullOrEmpty()) {
                return url
            }
            val utmSource = utmSourceFor(method)
            // An empty utm value, such as the one from an empty method, leaves the URL unchanged.
            if (!utmSource.isNullOrEmpty()) {
                val uri = Uri.parse(url)
                try {
                    // Appends utm_source when it is absent; otherwise the existing value is
                    // replaced, so the URL never carries two of them.
                    return if (!uri.queryParameterNames.contains("utm_source")) {
                        Uri.parse(url).buildUpon()
                            .appendQueryParameter("utm_source", utmSource)
                            .build().toString()
                    } else {
                        Logger.d("replace query %s for url %s", "utm_source", url)
                        CountFormatter.replaceQueryParam(url, "utm_source", utmSource)
                    }
                } catch (e: Exception) {
                    // On a parse or build failure the error is reported and the original URL falls
                    // through to the return below.
                    Logger.reporter().report(RgException("url invalid %s".format(url)))
                }
            }
            return url
        }

        /**
         * Known method names map to fixed values; any other name is lowercased, so "Moment"
         * becomes "moment" and "" stays "".
         */
        fun utmSourceFor(shareEventMethod: String) = when (shareEventMethod) {
            "WeChatSession" -> "wechat_session"
            "WeChatTimeline" -> "wechat_timeline"
            "QQ" -> "qq"
            "QZone" -> "qzone"
            "Weibo" -> "weibo"
            "Copy" -> "copy_link"
            "ProfileCard" -> "profile_card"
            "CommentCard" -> "comment_card"
            "MessageCard" -> "message_card"
            "PersonalUpdateCard" -> "post_card"
            "TopicCard" -> "topic_card"
            "Browser" -> "browser"
            "ToChat" -> "to_chat"
            "More" -> "more"
            else -> shareEventMethod.toLowerCase()
        }

        /**
         * With nobody logged in the URL is returned unchanged. Otherwise the parameter is always
         * appended, even if the URL already has source_username.
         */
        fun appendSourceUsername(url: String): String {
            val user = UserManager.getInstance().user ?: return url
            return Uri.parse(url).buildUpon()
                .appendQueryParameter("source_username", user.username)
                .build().toString()
        }

        fun shareUserLink(username: String, shareEventMethod: String): String {
            return appendUtmSource(
                appendSourceUsername("https://m.share.example/users/$username?ref=PROFILE_CARD"),
                shareEventMethod
            )
        }


        /**
         * 根据分享方法记录分享的次数
         */
        fun recordShare(shareMethod: String, shareHolder: ShareData) {
            // For example, "Copy", "Repost", "Browser" and any method containing "card" are not
            // counted.
            if (shareMethods.any { shareMethod.contains(it, true) }) {
                return
            }

            // Only a ShareData that carries a message is counted; anything else returns without a
            // request.
            shareHolder.message?.let { message ->
                MessageApi.shareMessage(message.id(), message.type(), shareMethod)
                    .map {
                        // The message is rebuilt from its own JSON, and the original is used if
                        // that gives null; the result is what gets incremented and posted.
                        JsonUtil.fromJson(JsonUtil.toJson(message), Message::class.java)
                            ?: message
                    }
                    .compose(RxUtils.ioThreadTransformer())
                    .subscribe {
                        // The count is raised locally after the server call succeeds, and the
                        // MessageEvent carries the raised count to subscribers.
                        it.shareCount++
                        EventBusHelper.post(MessageEvent(it))
                    }
            }
        }


        /**
         * 将分享行为带上来源页面进行上报
         */
        fun trackShare(activity: Activity, shareMethod: String, shareHolder: ShareData) {
            // If the activity is not an RgGenericActivity or has no source page name, this is "",
            // and page_name is not added.
            val page = (activity as? RgGenericActivity<*>)?.sourcePageName ?: ""
            if (!TextUtils.isEmpty(page)) {
                shareHolder.putExtraString("page_name", page)
            }

            // Every card method is reported as "create_card"; other methods are reported under
            // their utm_source value, for example "QQ" as "qq".
            val analyticsShareType = if (BaseSharePlatform.isCardMethod(shareMethod)) "create_card" else utmSourceFor(shareMethod)
            val params = mutableMapOf<String, Any?>("method" to analyticsShareType)
            // Added after "method", so a "method" key from toTrackingMap would replace the value
            // set above.
            params.putAll(shareHolder.toTrackingMap(shareMethod))
            (shareHolder.message?.takeIf { activity is VideoListActivity })
                ?.let { m ->
                    params["content_liked_count"] = m.likeCount
                }
            // Values may be null, for example the like count, and the map is cast to a non-null
            // value type for trackClickArgs.
            ServiceHub.statService.trackClickArgs(PageTrack.of("share_content", page).addParams(@Suppress("UNCHECKED_CAST") (params as Map<String, Any>)))
        }
    }
}
