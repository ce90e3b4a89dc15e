/*
 * Turns a hybrid page's share payload into one default `ShareData` plus optional per-platform
 * `ShareData` objects, then shows a share dialog. The top-level payload fields give the default.
 * Each optional sub-object (qq, wechat, wechatTimeline, qZone, weibo, chat) gives its own data, or
 * null when absent. The factory lambda picks data by platform key. The menu entries come from the
 * payload's `buttons`. The dialog itself always receives the default data.
 */
package com.weltatix.jike.business.sso.share.helper

import android.app.Activity
import android.app.Dialog
import android.text.TextUtils
import butterknife.ButterKnife
import com.weltatix.jike.business.sso.ShareEntryLayout
import com.weltatix.jike.business.sso.ShareMenu
import com.weltatix.jike.business.sso.ShareMethodFactory
import com.weltatix.jike.business.sso.share.ShareData
import com.weltatix.jike.business.sso.share.wmp.CommonShare
import com.weltatix.jike.hybrid.HybridPayloadShare

class HybridPayloadShareHelper : AbsHelper() {
    fun share(activity: Activity, view: Dialog, payloadShare: HybridPayloadShare, url: String) {
        ButterKnife.bind(this, view)

        // The content id is the page `url` passed in, not the payload's `linkUrl`. Every platform
        // variant below uses the same id.
        val defaultShare = ShareData.newBuilder("HYBRID")
                .apply {
                    withContentId(url)
                    withTitle(payloadShare.title)
                    withContent(payloadShare.desc)
                    withMomentTitle(payloadShare.title)
                    withMediaType(payloadShare.mode)
                    // The Weibo text joins title, description and the link with single spaces.
                    withWeiboContent("${payloadShare.title} ${payloadShare.desc} ${appendWeiboSource(payloadShare.linkUrl)}")
                    withTargetUrl(payloadShare.linkUrl)
                    withLinkUrl(payloadShare.linkUrl)
                    // The thumbnail and picture list are set only when `imageUrl` is non-empty. An
                    // empty string leaves both unset, not set to "".
                    if (!TextUtils.isEmpty(payloadShare.imageUrl)) {
                        withThumbUrl(payloadShare.imageUrl)
                        withPictures(listOf(payloadShare.imageUrl))
                    }
                }.build()
        // Null when the payload has no qq section, so the key "QQ" then resolves to
        // `defaultShare`.
        val qqShare = payloadShare.qq?.let {
            ShareData.newBuilder("HYBRID")
                    .withContentId(url)
                    .withTitle(it.title)
                    .withContent(it.desc)
                    .withTargetUrl(it.linkUrl)
                    .withLinkUrl(it.linkUrl)
                    .withThumbUrl(it.imageUrl)
                    .withMediaType(it.mode)
                    .build()
        }
        // One builder lambda serves both WeChat session and timeline, so both get identical fields
        // from whichever WeChat object they receive.
        val toShare: (HybridPayloadShare.HybridShareWechat) -> ShareData = { wechat ->
            ShareData.newBuilder("HYBRID")
                    .apply {
                        withContentId(url)
                        withTitle(wechat.title)
                        withMomentTitle(wechat.title)
                        withContent(wechat.desc)
                        withTargetUrl(wechat.linkUrl)
                        withLinkUrl(wechat.linkUrl)
                        withThumbUrl(wechat.imageUrl)
                        withPictures(listOf(wechat.imageUrl))
                        withMediaType(wechat.mode)
                        // The mini-program extra is attached only when `isWmp` is true. Otherwise
                        // this is a plain link share.
                        if (wechat.isWmp) {
                            withExtra("option_mini_program_share_holder_observable", CommonShare(wechat.imageUrl, wechat).buildShareContent())
                        }
                    }
                    .build()
        }
        val wechatShare = payloadShare.wechat?.let(toShare)
        // The timeline prefers `wechatTimeline` but reuses `wechat` when that is null. For
        // example, with only `wechat` present, session and timeline share the same content, and
        // the default is used only when both are null.
        val wechatMomentData = (payloadShare.wechatTimeline ?: payloadShare.wechat)?.let(toShare)
        // QZone falls back to the qq section the same way. With neither present, it resolves to
        // `defaultShare`.
        val qzoneData = (payloadShare.qZone ?: payloadShare.qq)?.let {
            ShareData.newBuilder("HYBRID")
                    .withContentId(url)
                    .withTitle(it.title)
                    .withContent(it.desc)
                    .withTargetUrl(it.linkUrl)
                    .withLinkUrl(it.linkUrl)
                    .withThumbUrl(it.imageUrl)
                    .withMediaType(it.mode)
                    .build()
        }
        // Weibo data carries only the content id, the text and possibly pictures. It has no title,
        // description or target URL.
        val weiboShare = payloadShare.weibo?.let {
            ShareData.newBuilder("HYBRID")
                    .apply {
                        withContentId(url)
                        withWeiboContent(it.text)
                        if (!TextUtils.isEmpty(payloadShare.imageUrl)) {
                            withPictures(listOf(it.imageUrl))
                        }
                    }
                    .build()
        }
        // Chat data sets `targetUrl` but not `linkUrl`, unlike the other link-based variants.
        val chatShare = payloadShare.chat?.let {
            ShareData.newBuilder("HYBRID")
                    .apply {
                        withContentId(url)
                        withTitle(it.title)
                        withContent(it.desc)
                        withTargetUrl(it.linkUrl)
                        withThumbUrl(it.imageUrl)
                        withMediaType(it.mode)
                    }
                    .build()
        }
        // Platforms without their own payload fall back to the default share data
        val sessionBuilder = ShareMenu.Session(activity, ShareMethodFactory(activity, { key ->
            when (key) {
                "WeChatSession" -> wechatShare ?: defaultShare
                "WeChatTimeline" -> wechatMomentData ?: defaultShare
                "QQ" -> qqShare ?: defaultShare
                "QZone" -> qzoneData ?: defaultShare
                "Weibo" -> weiboShare ?: defaultShare
                "ToChat" -> chatShare ?: defaultShare
                else -> defaultShare
            }
        }))
        // The payload's `buttons` decide which entries the menu shows, and so which keys the
        // factory is asked for.
        val menu = sessionBuilder.fromButtons(payloadShare.buttons)
        sharePresenter = ShareEntryLayout(menu.viewMethodMap)
        // The dialog gets `defaultShare` whatever per-platform data exists. Per-platform data
        // reaches a share only through the factory.
        showShareDialog(activity, view, defaultShare)
    }
}
