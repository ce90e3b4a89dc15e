/*
 * Maps a share type string to the SharePlatform that performs that kind of share, for the share
 * menu to attach to its item views. The factory is itself a function from type to platform, so an
 * instance can be passed wherever a (String) -> SharePlatform is expected. For each type it asks
 * shareHolderGetter for the ShareData, passing the same type, so a caller can give each platform
 * its own data. Subclasses can override createMethod to handle more types and defer to this one
 * for the rest.
 */
package com.weltatix.jike.business.sso

import android.app.Activity
import com.weltatix.jike.business.sso.share.ShareData
import com.weltatix.jike.business.sso.share.platform.AppSharePlatform
import com.weltatix.jike.business.sso.share.platform.BrowserSharePlatform
import com.weltatix.jike.business.sso.share.platform.CopyLinkPlatform
import com.weltatix.jike.business.sso.share.platform.MessageCardPlatform
import com.weltatix.jike.business.sso.share.platform.MorePlatform
import com.weltatix.jike.business.sso.share.platform.RepostPlatform
import com.weltatix.jike.business.sso.share.platform.SharePlatform
import com.weltatix.jike.business.sso.share.platform.ShortcutPlatform
import com.weltatix.jike.business.sso.share.platform.TopicCardPlatform
import com.weltatix.jike.business.sso.share.sharecard.ChatShareTarget

/**
 * invoke only forwards to createMethod, so overriding createMethod also changes what callers of
 * the function type get.
 */
open class ShareMethodFactory(private val activity: Activity, private val shareHolderGetter: (String) -> ShareData) : (String) -> SharePlatform {
    override fun invoke(methodType: String): SharePlatform {
        return createMethod(methodType)
    }

    /**
     * 根据 type 生产分享器
     * @param methodType , 类型无法用 enum, 因为传递的路线中有可能会传递 自定义的类型
     */
    open fun createMethod(methodType: String): SharePlatform {
        // Only these types are built here; the topic push, quit and shortcut types throw unless a
        // subclass handles them.
        return when (methodType) {
            // The five app targets share one platform class and are told apart by the methodType
            // passed into it.
            WEIBO, WECHAT_SESSION, WECHAT_TIMELINE, QQ, QQ_ZONE -> AppSharePlatform(activity, shareHolderGetter(methodType), methodType)
            BROWSER -> BrowserSharePlatform(activity, shareHolderGetter(methodType))
            COPY -> CopyLinkPlatform(activity, shareHolderGetter(methodType))
            CHAT -> ChatShareTarget(activity, shareHolderGetter(methodType))
            MESSAGE_CARD -> MessageCardPlatform(activity, shareHolderGetter(methodType))
            // The personal update card reuses the message card platform, differing only in the
            // type passed to shareHolderGetter.
            PERSONAL_UPDATE_CARD -> MessageCardPlatform(activity, shareHolderGetter(methodType))
            MORE -> MorePlatform(activity, shareHolderGetter(methodType))
            SHORTCUT -> ShortcutPlatform(activity, shareHolderGetter(methodType))
            TOPIC_CARD -> TopicCardPlatform(activity, shareHolderGetter(methodType))
            REPOST -> RepostPlatform(activity, shareHolderGetter(methodType))
            else -> throw IllegalArgumentException("Can't handle this type $methodType")
        }
    }

    /**
     * Type strings for createMethod; they differ from the lowercase button names that
     * ShareMenu.Session.fromButtons accepts.
     */
    companion object {
        const val WEIBO = "Weibo"
        const val WECHAT_SESSION = "WeChatSession"
        const val WECHAT_TIMELINE = "WeChatTimeline"
        const val QQ = "QQ"
        const val QQ_ZONE = "QZone"
        const val BROWSER = "Browser"
        const val COPY = "Copy"
        const val SHORTCUT = "Shortcut"
        const val CHAT = "ToChat"
        const val MORE = "More"
        const val MESSAGE_CARD = "MessageCard"
        const val PERSONAL_UPDATE_CARD = "PersonalUpdateCard"
        const val TOPIC_CARD = "TopicCard"
        const val REPOST = "Repost"
        const val TOPIC_PUSH = "TopicPush"
        const val QUIT_TOPIC = "QuitTopic"
        const val TO_SHORTCUTS_TOPIC = "ToShortcutsTopic"
    }
}
