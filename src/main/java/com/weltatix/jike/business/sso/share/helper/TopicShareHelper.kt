package com.weltatix.jike.business.sso.share.helper

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import butterknife.ButterKnife
import com.weltatix.jike.business.sso.ShareEntryLayout
import com.weltatix.jike.business.sso.ShareMenu
import com.weltatix.jike.business.sso.ShareMethodFactory
import com.weltatix.jike.business.sso.share.ShareData
import com.weltatix.jike.business.sso.share.topic.NotificationShareAction
import com.weltatix.jike.business.sso.share.topic.QuitTopicShareAction
import com.weltatix.jike.business.sso.share.topic.StickTopicShareAction
import com.weltatix.jike.business.sso.share.wmp.TopicShare
import com.weltatix.jike.core.util.ResUtil
import com.weltatix.jike.data.server.meta.topic.Topic
import com.weltatix.jike.global.UserManager
import io.belvinor.jellow.R

/**
 * Open so subclasses can override `restoreState`. `share` itself is final.
 */
open class TopicShareHelper : AbsHelper() {

    /**
     * `hasEdit` defaults to true and is passed only to `forTopic`, where it shapes the topic menu.
     */
    fun share(activity: Activity, view: Dialog, topic: Topic, hasEdit: Boolean = true) {

        // Binding happens before the kind check, so it also runs for topics that return early
        // without a dialog.
        ButterKnife.bind(this, view)

        val builder = ShareData.newBuilder("TOPIC")
                .withContentId(topic.id)
        val url = shareLinkForTopic(topic)
        val title: String
        val desc: String
        val shareContent: String
        val momentTitle: String
        if (topic.isCustomTopic) {
            if (topic.hasMaintainer()) {
                // This is an equality check between the current user and the maintainer. Any
                // mismatch, including no signed-in user, takes the "recommend" wording.
                if (UserManager.getInstance().user == topic.maintainer) {
                    title = "我创建了: ${topic.content}，快来加入吧"
                    shareContent = "我在 @SampleApp 创建了一个圈子:「${topic.content}」${appendWeiboSource(url)}"
                } else {
                    title = "推荐加入: ${topic.content}"
                    shareContent = "推荐一个 @SampleApp 上的圈子:「${topic.content}」${appendWeiboSource(url)}"
                }
            } else {
                title = "推荐加入: ${topic.content}"
                shareContent = "推荐一个 @SampleApp 上的圈子:「${topic.content}」${appendWeiboSource(url)}"
            }
            momentTitle = title
            // Custom topics always describe themselves with the slogan and never read the topic's
            // intro.
            desc = ResUtil.getString(R.string.slogan_sentence)
        } else if (topic.isOfficialTopic) {
            title = "推荐加入: ${topic.content}"
            shareContent = "推荐一个 @SampleApp 上的圈子:「${topic.content}」${appendWeiboSource(url)}"
            momentTitle = title
            // An official topic uses its intro, falling back to the slogan only when the intro is
            // empty.
            desc = topic.intro().let { it.ifEmpty { ResUtil.getString(R.string.slogan_sentence) } }
        } else {
            // Neither custom nor official: no data is built, `sharePresenter` is left untouched
            // and no dialog is shown.
            return
        }
        val shareData = builder.withTitle(title)
                .withMomentTitle(momentTitle)
                .withContent(desc)
                .withWeiboContent(shareContent)
                .withTargetUrl(url)
                .withThumbUrl(topic.preferThumbnailUrl())
                .withTopic(topic)
                .withNeoData(topic)
                .withExtra("option_mini_program_share_holder_observable", TopicShare(topic).buildShareContent())
                .build()
        // Runs after the data is built and before the menu, so an override sees the extras that
        // the mini-program entry added.
        restoreState(shareData.getExtrasBundle())

        val sessionBuilder = ShareMenu.Session(activity, object : ShareMethodFactory(activity, { shareData }) {
            // Three topic method types map to topic actions on the same `shareData`. Every other
            // type goes to the base factory.
            override fun createMethod(methodType: String) = when (methodType) {
                "TopicPush" -> NotificationShareAction(activity, shareData)
                "ToShortcutsTopic" -> StickTopicShareAction(activity, shareData)
                "QuitTopic" -> QuitTopicShareAction(activity, shareData)
                else -> super.createMethod(methodType)
            }
        })
        val menu = sessionBuilder.forTopic(topic, hasEdit)
        sharePresenter = ShareEntryLayout(menu.viewMethodMap)
        showShareDialog(activity, view, shareData)
    }

    // Hook for subclasses to read the extras of the built share data
    protected open fun restoreState(bundle: Bundle) {}
}
