/*
 * Builds the set of share items for a menu by pairing each created item view with the
 * SharePlatform that handles it. A Session collects items through chained add calls: each creates
 * its layout at most once, asks methodFactory for the platform, and labels the view from that
 * platform. The forTopic, forMessageCard, forBrowser, forPersonalUpdateCard and fromButtons
 * presets fix which items appear and in what order, then build wraps the collected map in a
 * ShareMenu. Because the map keeps insertion order, the order of add calls is the order of the
 * entries.
 */
package com.weltatix.jike.business.sso

import android.app.Activity
import android.content.Context
import android.view.View
import com.weltatix.jike.business.sso.share.ShareData
import com.weltatix.jike.business.sso.share.platform.SharePlatform
import com.weltatix.jike.data.server.meta.topic.Topic
import com.weltatix.jike.view.widget.VerticalIconTextItemLayout

class ShareMenu private constructor() {
    /**
     * Set only by Session.build; reading it on an instance built any other way throws, since it is
     * lateinit.
     */
    lateinit var viewMethodMap: Map<View, SharePlatform>

    /**
     * One Session is meant to produce one menu; each item field remembers its view so a repeated
     * add of the same item does nothing.
     */
    class Session(private val context: Context, private val methodFactory: (String) -> SharePlatform) {

        private var weiboLayout: VerticalIconTextItemLayout? = null
        private var wechatSessionLayout: VerticalIconTextItemLayout? = null
        private var wechatTimelineLayout: VerticalIconTextItemLayout? = null
        private var qqLayout: VerticalIconTextItemLayout? = null
        private var qzoneLayout: VerticalIconTextItemLayout? = null
        private var chatLayout: VerticalIconTextItemLayout? = null
        private var copyLayout: VerticalIconTextItemLayout? = null
        private var browserLayout: VerticalIconTextItemLayout? = null
        private var shortcutLayout: VerticalIconTextItemLayout? = null
        private var moreLayout: VerticalIconTextItemLayout? = null
        private var customLayout: VerticalIconTextItemLayout? = null
        private var topicCardLayout: VerticalIconTextItemLayout? = null
        private var topicPushLayout: VerticalIconTextItemLayout? = null
        private var quitTopicLayout: VerticalIconTextItemLayout? = null
        private var toShortcutsTopicLayout: VerticalIconTextItemLayout? = null
        private var repostLayout: VerticalIconTextItemLayout? = null

        // mutableMapOf keeps insertion order, so iterating this map yields items in the order they
        // were added.
        private val methodMap = mutableMapOf<View, SharePlatform>()

        // Every item type gets the same shareHolder, because the getter passed to
        // ShareMethodFactory ignores the type string.
        constructor(activity: Activity, shareHolder: ShareData) : this(activity, methodFactory = ShareMethodFactory(activity, { shareHolder }))

        // The elvis check makes this a no-op when the Weibo view already exists, so calling it
        // twice still gives one entry. The other add methods follow the same pattern.
        private fun addWeibo(): Session {
            weiboLayout ?: VerticalIconTextItemLayout(context).apply {
                weiboLayout = this
                methodMap[this] = methodFactory.invoke(ShareMethodFactory.WEIBO).also { bindLayout(this, it) }
            }
            return this
        }

        private fun addWeChatSession(): Session {
            wechatSessionLayout ?: VerticalIconTextItemLayout(context).apply {
                wechatSessionLayout = this
                methodMap[this] = methodFactory.invoke(ShareMethodFactory.WECHAT_SESSION).also { bindLayout(this, it) }
            }
            return this
        }

        private fun addWeChatTimeline(): Session {
            wechatTimelineLayout ?: VerticalIconTextItemLayout(context).apply {
                wechatTimelineLayout = this
                methodMap[this] = methodFactory.invoke(ShareMethodFactory.WECHAT_TIMELINE).also { bindLayout(this, it) }
            }
            return this
        }

        private fun addQq(): Session {
            qqLayout ?: VerticalIconTextItemLayout(context).apply {
                qqLayout = this
                methodMap[this] = methodFactory.invoke(ShareMethodFactory.QQ).also { bindLayout(this, it) }
            }
            return this
        }

        private fun addQZone(): Session {
            qzoneLayout ?: VerticalIconTextItemLayout(context).apply {
                qzoneLayout = this
                methodMap[this] = methodFactory.invoke(ShareMethodFactory.QQ_ZONE).also { bindLayout(this, it) }
            }
            return this
        }

        private fun addToChat(): Session {
            chatLayout ?: VerticalIconTextItemLayout(context).apply {
                chatLayout = this
                methodMap[this] = methodFactory.invoke(ShareMethodFactory.CHAT).also { bindLayout(this, it) }
            }
            return this
        }

        private fun addCopy(): Session {
            copyLayout ?: VerticalIconTextItemLayout(context).apply {
                copyLayout = this
                methodMap[this] = methodFactory.invoke(ShareMethodFactory.COPY).also { bindLayout(this, it) }
            }
            return this
        }

        private fun addBrowser(): Session {
            browserLayout ?: VerticalIconTextItemLayout(context).apply {
                browserLayout = this
                methodMap[this] = methodFactory.invoke(ShareMethodFactory.BROWSER).also { bindLayout(this, it) }
            }

            return this
        }

        // apply returns this Session, matching the explicit return this in the other add methods,
        // so the calls chain the same way.
        private fun addShortcut() = apply {
            shortcutLayout ?: VerticalIconTextItemLayout(context).apply {
                shortcutLayout = this
                methodMap[this] = methodFactory.invoke(ShareMethodFactory.SHORTCUT).also { bindLayout(this, it) }
            }
        }

        private fun addMore(): Session {
            moreLayout ?: VerticalIconTextItemLayout(context).apply {
                moreLayout = this
                methodMap[this] = methodFactory.invoke(ShareMethodFactory.MORE).also { bindLayout(this, it) }
            }
            return this
        }

        private fun addRepost() = apply {
            repostLayout ?: VerticalIconTextItemLayout(context).apply {
                repostLayout = this
                methodMap[this] = methodFactory.invoke(ShareMethodFactory.REPOST).also { bindLayout(this, it) }
            }
        }

        private fun addTopicCard() = apply {
            topicCardLayout ?: VerticalIconTextItemLayout(context).apply {
                topicCardLayout = this
                methodMap[this] = methodFactory.invoke(ShareMethodFactory.TOPIC_CARD).also { bindLayout(this, it) }
            }
        }

        private fun addTopicPush() = apply {
            topicPushLayout ?: VerticalIconTextItemLayout(context).apply {
                topicPushLayout = this
                methodMap[this] = methodFactory.invoke(ShareMethodFactory.TOPIC_PUSH).also { bindLayout(this, it) }
            }
        }

        private fun addQuitTopic() = apply {
            quitTopicLayout ?: VerticalIconTextItemLayout(context).apply {
                quitTopicLayout = this
                methodMap[this] = methodFactory.invoke(ShareMethodFactory.QUIT_TOPIC).also { bindLayout(this, it) }
            }
        }

        private fun addToShortcutsTopic() = apply {
            toShortcutsTopicLayout ?: VerticalIconTextItemLayout(context).apply {
                toShortcutsTopicLayout = this
                methodMap[this] = methodFactory.invoke(ShareMethodFactory.TO_SHORTCUTS_TOPIC).also { bindLayout(this, it) }
            }
        }

        // Only one custom item fits in a Session: a second call with any other methodType is
        // ignored because customLayout is already set.
        private fun addCustom(methodType: String) = apply {
            customLayout ?: VerticalIconTextItemLayout(context).apply {
                customLayout = this
                methodMap[this] = methodFactory.invoke(methodType).also { bindLayout(this, it) }
            }
        }

        // Turns off the mask and sets the title from the platform label; the icon is set only when
        // the platform has one, otherwise the layout keeps its default.
        private fun bindLayout(layout: VerticalIconTextItemLayout, channel: SharePlatform) {
            layout.run {
                setMaskEnable(false)
                setTitle(channel.label)
                channel.icon?.let {
                    setIcon(it)
                }
            }
        }

        // Hands over this Session's map itself rather than a copy, so add calls made after build
        // also change the built menu's entries.
        private fun build(): ShareMenu {
            return ShareMenu().apply { viewMethodMap = methodMap }
        }

        // Starts with the topic card, then the social and chat targets, and always ends with copy
        // and more.
        fun forTopic(topic: Topic, withButtonIfSubscribed: Boolean): ShareMenu {
            addTopicCard()
                    .addWeChatTimeline()
                    .addQZone()
                    .addWeChatSession()
                    .addQq()
                    .addWeibo()
                    .addToChat()
            //如果已经订阅话题的话，则给个快捷方式按钮
            if (topic.isSubscribed && !withButtonIfSubscribed) {
                // Adds four topic actions only for a subscribed topic when withButtonIfSubscribed
                // is false. With a plain ShareMethodFactory these types throw
                // IllegalArgumentException, so this branch needs a factory that builds them.
                addToShortcutsTopic()
                        .addTopicPush()
                        .addShortcut()
                        .addQuitTopic()
            }
            // Copy and more come last in both cases, after the topic actions when they were added.
            return addCopy()
                    .addMore()
                    .build()
        }

        // Puts the message card item first, then the same targets as the personal update menu,
        // including repost.
        fun forMessageCard(): ShareMenu {
            return addCustom(ShareMethodFactory.MESSAGE_CARD)
                    .addWeChatTimeline()
                    .addQZone()
                    .addWeChatSession()
                    .addQq()
                    .addWeibo()
                    .addRepost()
                    .addToChat()
                    .addCopy()
                    .addMore()
                    .build()
        }

        // Without the browser item the menu ends copy then more; with withBrowser true, browser
        // sits between them.
        fun forBrowser(withBrowser: Boolean = false): ShareMenu {
            return addWeChatTimeline()
                    .addQZone()
                    .addWeChatSession()
                    .addQq()
                    .addWeibo()
                    .addCopy()
                    .run {
                        // run lets the optional browser step stay in the chain, returning this
                        // Session unchanged when withBrowser is false.
                        if (withBrowser) addBrowser()
                        else this
                    }.addMore()
                    .build()
        }

        // Same items and order as forMessageCard, except the first item is built for the personal
        // update card type.
        fun forPersonalUpdateCard(): ShareMenu {
            return addCustom(ShareMethodFactory.PERSONAL_UPDATE_CARD)
                    .addWeChatTimeline()
                    .addQZone()
                    .addWeChatSession()
                    .addQq()
                    .addWeibo()
                    .addRepost()
                    .addToChat()
                    .addCopy()
                    .addMore()
                    .build()
        }

        // Button names here are lowercase keys such as "wechat" and "qq", not the
        // ShareMethodFactory type strings. For example ["qq", "qq", "foo"] gives a menu with a
        // single QQ item.
        fun fromButtons(buttons: MutableList<String>): ShareMenu {
            // An empty list is filled in place with the default nine buttons, so the caller's list
            // is changed too.
            if (buttons.isEmpty()) {
                buttons.add("wechatTimeline")
                buttons.add("qzone")
                buttons.add("wechat")
                buttons.add("qq")
                buttons.add("weibo")
                buttons.add("chat")
                buttons.add("copy")
                buttons.add("browser")
                buttons.add("more")
            }

            // Names not listed in the when are skipped with no error, and repeats add nothing
            // because each add creates its view only once.
            buttons.forEach {
                when (it) {
                    "wechatTimeline" -> addWeChatTimeline()
                    "weibo" -> addWeibo()
                    "wechat" -> addWeChatSession()
                    "chat" -> addToChat()
                    "copy" -> addCopy()
                    "qzone" -> addQZone()
                    "qq" -> addQq()
                    "browser" -> addBrowser()
                    "more" -> addMore()
                }
            }
            // Items end up in the order of their first appearance in buttons.
            return build()
        }
    }
}
