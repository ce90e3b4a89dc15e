/*
 * Builds share data for a hashtag and shows the share dialog, using the same data for every
 * platform. The hashtag fills the content id, titles, description, Weibo text, target link,
 * thumbnail and mini-program extra. A browser-style menu from `ShareMenu.Session` becomes the
 * `sharePresenter`, which is set before `showShareDialog` runs.
 */
package com.weltatix.jike.business.sso.share.helper

import android.app.Activity
import android.app.Dialog
import butterknife.ButterKnife
import com.weltatix.jike.business.sso.ShareEntryLayout
import com.weltatix.jike.business.sso.ShareMenu
import com.weltatix.jike.business.sso.ShareMethodFactory
import com.weltatix.jike.business.sso.share.ShareData
import com.weltatix.jike.business.sso.share.wmp.HashTagShare
import com.weltatix.jike.data.server.meta.hashtag.HashTag

class HashTagShareHelper : AbsHelper() {

    fun share(activity: Activity, view: Dialog, hashTag: HashTag) {
        // Binds the dialog's views to this helper first, so the bound fields exist before the
        // presenter and dialog use them.
        ButterKnife.bind(this, view)

        val builder = ShareData.newBuilder("HASHTAG")
                .withContentId(hashTag.id)
        val url = shareLinkForHashTag(hashTag)
        val title = "一起来讨论 ${hashTag.content}"
        // An empty description falls back to the shared slogan, so the content is never blank.
        val desc = if (hashTag.description.isNotEmpty()) hashTag.description else sloganSentence
        val momentTitle = "一起来讨论 ${hashTag.content}"
        // The Weibo text embeds a link built with the "Weibo" variant, separate from `url`.
        val weiboContent = "来 看看大家正在讨论的 ${hashTag.content} \uD83D\uDC49${shareLinkForHashTag(hashTag, "Weibo")}"

        val shareData = builder.withTitle(title)
                .withMomentTitle(momentTitle)
                .withContent(desc)
                .withWeiboContent(weiboContent)
                .withTargetUrl(url)
                .withNeoData(hashTag)
                .withExtra("option_mini_program_share_holder_observable", HashTagShare(hashTag).buildShareContent())
                .withThumbUrl(hashTag.squarePictureUrl)
                .build()
        // The factory lambda ignores the platform key, so every menu entry shares the same
        // `shareData`.
        val sessionBuilder = ShareMenu.Session(activity, ShareMethodFactory(activity, { shareData }))
        val menu = sessionBuilder.forBrowser()
        sharePresenter = ShareEntryLayout(menu.viewMethodMap)
        showShareDialog(activity, view, shareData)
    }
}
