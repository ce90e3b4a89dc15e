/*
 * Maps in-app page paths to screens and notifies listeners of each incoming link. `PageRouter`
 * registers one `Route` per path at construction, using the private `ProtocolBuilder` DSL. Each
 * route's target is an activity class, a fragment hosted in `RgFragHubActivity`, or a custom
 * action on the current activity. `dispatch` fans each intent/uri pair out to every registered
 * handler; the built-in handler tags first-launch links as external and reports their query
 * parameters. `ParamsBuilder` lets a page block declare fixed intent extras with `"key" to value`.
 */
package com.weltatix.jike.global.router

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.weltatix.jike.business.chat.message.ChatManager
import com.weltatix.jike.business.chat.message.ChatNavigator
import com.weltatix.jike.business.collect.CollectListFragment
import com.weltatix.jike.business.comment.ui.CommentDetailActivity
import com.weltatix.jike.business.comment.ui.MessageActivity
import com.weltatix.jike.business.comment.ui.PersonalUpdate2MessageActivity
import com.weltatix.jike.business.debug.ui.DebugActivity
import com.weltatix.jike.business.main.ui.MainActivity
import com.weltatix.jike.business.notification.ui.SystemNotificationFragment
import com.weltatix.jike.business.setting.ui.NewSettingFragment
import com.weltatix.jike.business.sso.ui.ShareProfileCardActivity
import com.weltatix.jike.business.story.ui.StoryListActivity
import com.weltatix.jike.business.web.ui.WebActivity
import com.weltatix.jike.core.BaseActivity
import com.weltatix.jike.core.BaseFragment
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.activity.ActivityTracker
import com.weltatix.jike.core.contract.UriRouter
import com.weltatix.jike.core.contract.UriRouter.Route
import com.weltatix.jike.core.log.Logger
import com.weltatix.jike.core.util.ContextUtils
import com.weltatix.jike.data.server.meta.chat.Conversation
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.global.UserManager
import com.weltatix.jike.ui.activity.RgFragHubActivity
import com.weltatix.jike.upgrade.UpgradeManager

class PageRouter : UriRouter {

    /**
     * Routes are held in a hash set, so uniqueness follows `Route`'s own equality; registration
     * order is not kept.
     */
    override val routes = HashSet<Route>()
    /**
     * Iteration order over this set is unspecified, so handlers must not depend on running before
     * or after one another.
     */
    private val listeners = HashSet<UriRouter.UriHandler>()

    /**
     * This block must stay below the two property initializers, because it writes to both sets and
     * they would still be null if it ran first.
     */
    init {
        addListener(object : UriRouter.UriHandler {
            override fun dispatch(intent: Intent, uri: Uri) {
                // Only the first launch is treated as coming from outside the app; every later
                // link is logged as in-app navigation.
                if (ActivityTracker.instance.isFirstLaunch) {
                    intent.putExtra("appLaunchMethod", "external")

                    // This map is null when the intent carries no data URI. It keeps the first
                    // value of each query name and turns a missing value into "", so `?id=5&ref=`
                    // becomes {id=5, ref=}.
                    val parameters = intent.data?.let { data ->
                        data.queryParameterNames.associateWith { data.getQueryParameter(it).orEmpty() }
                    }
                    if (parameters != null) {
                        ServiceHub.statService.trackEventMap("open_from_external", parameters)
                    }
                } else {
                    Logger.debug("internal page navigation: %s", uri.toString())
                }

            }
        })
        // The launch handler is added before the pages, so it is already in place once
        // construction finishes.
        registerPages()
    }

    fun addPathProtocol(pathProtocol: Route): Boolean {
        // A duplicate only logs a warning; the hash set keeps the route already stored, and the
        // call then returns false.
        if (routes.contains(pathProtocol)) {
            Logger.warn("already added page protocol %s", pathProtocol.path)
        }
        return routes.add(pathProtocol)
    }

    fun addListener(listener: UriRouter.UriHandler) {
        listeners.add(listener)
    }

    override fun dispatch(intent: Intent, uri: Uri) {
        // Each handler receives the same `Intent` object, so extras that one handler adds are
        // visible to the handlers that run after it.
        listeners.forEach { it.dispatch(intent, uri) }
    }

    private fun addPage(path: String, block: ProtocolBuilder.() -> Unit) {
        // The path is set after the block runs, so the path argument overrides any path set inside
        // the block.
        addPathProtocol(ProtocolBuilder().apply(block).setPath(path).build())
    }

    private fun registerPages() {
        addPage("me") {
            activityAction { activity, _ ->
                Navigator.openUrl(activity, "jike://page.jk/user/me")
            }
        }
        addPage("user") {
            activityAction { activity, intent ->
                Navigator.openProfile(activity, bundle = intent.extras)
            }
            clearTop(true)
        }
        addPage("web") {
            activityClass(WebActivity::class.java)
            singleTask(true)
        }

        addPage("user/me") {
            // The current intent is reused and retargeted, so the extras it arrived with reach
            // `MainActivity`.
            activityAction { activity, intent ->
                if (!UserManager.getInstance().isLoginUser) {
                    Navigator.openLogin(activity)
                    return@activityAction
                }
                intent.setClass(activity, MainActivity::class.java)
                intent.putExtra("tabName", "tab_me")
                // `showHalo` arrives as a string; only exactly "true" sets the flag, while "1",
                // "TRUE" or an absent value give false.
                intent.putExtra("has_unread_stories", intent.getStringExtra("showHalo") == "true")
                Navigator.startIntent(activity, intent)
            }
        }

        addPage("message") {
            activityClass(MessageActivity::class.java)
            clearTop(true)
            // Inside `extras`, `to` resolves to `ParamsBuilder`'s member extension rather than the
            // standard pair builder, so this line stores the entry in the map.
            extras { "type" to "OFFICIAL_MESSAGE" }
        }
        addPage("officialMessage") {
            activityClass(MessageActivity::class.java)
            clearTop(true)
            extras { "type" to "OFFICIAL_MESSAGE" }
        }
        addPage("originalPost") {
            activityClass(MessageActivity::class.java)
            clearTop(true)
            extras { "type" to "ORIGINAL_POST" }
        }
        addPage("repost") {
            activityClass(MessageActivity::class.java)
            clearTop(true)
            extras { "type" to "REPOST" }
        }
        addPage("personalupdate") {
            activityClass(PersonalUpdate2MessageActivity::class.java)
            clearTop(true)
        }
        addPage("comment") {
            activityClass(CommentDetailActivity::class.java)
            clearTop(true)
        }

        addPage("favorite") {
            fragmentClass(CollectListFragment::class.java)
            singleTask(true)
        }

        addPage("systemnotification") {
            fragmentClass(SystemNotificationFragment::class.java)
            singleTask(true)
        }
        addPage("settings") {
            fragmentClass(NewSettingFragment::class.java)
            singleTask(true)
        }
        addPage("shareProfile") {
            activityClass(ShareProfileCardActivity::class.java)
            clearTop(true)
        }

        addPage("createstory") {
            activityAction { activity, intent ->
                Navigator.openCameraPage(activity, bundle = intent.extras)
            }
            singleTask(true)
        }

        addPage("story") {
            activityClass(StoryListActivity::class.java)
            clearTop(true)
        }

        addPage("userstory") {
            activityAction { activity, intent ->
                Navigator.getIdExtra(intent)?.let {
                    Navigator.openStoryList(activity, username = it)
                }
            }
            clearTop(true)
        }

        addPage("topic") {
            activityAction { activity, intent ->
                Navigator.getIdExtra(intent)?.let {
                    Navigator.openTopicById(activity, it, Navigator.getRefExtra(intent).orEmpty())
                }
            }
            clearTop(true)
        }
        addPage("question") {
            activityAction { activity, intent ->
                Navigator.getIdExtra(intent)?.let { Navigator.openQuestionDetail(activity, it) }
            }
            clearTop(true)
        }
        addPage("answer") {
            activityAction { activity, intent ->
                Navigator.getIdExtra(intent)?.let { Navigator.openAnswerDetail(activity, it) }
            }
            clearTop(true)
        }
        addPage("hashtag") {
            activityAction { activity, intent ->
                Navigator.getIdExtra(intent)?.let {
                    Navigator.openHashTagDetail(activity, it, intent.getStringExtra("topicId").orEmpty())
                }
            }
            clearTop(true)
        }
        addPage("search") {
            activityAction { activity, intent ->
                Navigator.openSearch(activity, Navigator.getSearchOptionExtra(intent))
            }
            singleTask(true)
        }
        // ?id= or /<id>: a group the user is in opens its chat, any other its cover page
        addPage("conversation") {
            activityAction { activity, intent ->
                Navigator.getIdExtra(intent)?.let {
                    // A cache miss builds a bare `Conversation` holding only the id, so the chat
                    // screen is still opened.
                    ChatNavigator.openChat(activity, ChatManager.conversationCache.getConversation(it) ?: Conversation().apply { id = it })
                }
            }
        }
        addPage("debug") {
            activityClass(DebugActivity::class.java)
            singleTask(true)
        }
        // the app has no about page: the link runs the upgrade check that settings runs by hand
        addPage("about/autocheck") {
            activityAction { activity, _ ->
                UpgradeManager.checkUpdate(activity as BaseActivity, true).subscribe({}, {})
            }
            singleTask(true)
        }
    }

    /**
     * Collects one page's settings and turns them into a `Route`. `build` fails on a missing path
     * or a missing target, and decides between an action, an activity and a hosted fragment.
     */
    private class ProtocolBuilder {

        private var path: String? = null

        private var activityClass: Class<out BaseActivity>? = null
        private var fragmentClass: Class<out BaseFragment>? = null
        private var clearTop: Boolean = false
        private var singleTask: Boolean = false
        private var activityAction: ((Activity, Intent) -> Unit)? = null
        /**
         * Extras are copied onto the route in `build`; a repeated key keeps its last value.
         */
        private val extras = mutableMapOf<String, Any>()
        private var interceptor: (() -> Boolean)? = null

        fun setPath(path: String): ProtocolBuilder {
            this.path = path
            return this
        }

        fun activityClass(activityClass: Class<out BaseActivity>) {
            this.activityClass = activityClass
        }

        fun fragmentClass(fragmentClass: Class<out BaseFragment>) {
            this.fragmentClass = fragmentClass
        }

        fun clearTop(clearTop: Boolean) {
            this.clearTop = clearTop
        }

        fun singleTask(singleTask: Boolean) {
            this.singleTask = singleTask
        }

        fun activityAction(activityAction: (Activity, Intent) -> Unit) {
            this.activityAction = activityAction
        }

        fun extras(block: ParamsBuilder.() -> Unit) {
            extras.putAll(ParamsBuilder().apply(block).params)
        }

        fun build(): Route {
            // A missing path fails at construction time, because `addPage` calls `build` from
            // `init`.
            val path = this.path ?: throw IllegalArgumentException("invalid protocol path")
            // At least one of the three targets must be set, or construction of the router throws.
            if (activityClass == null && fragmentClass == null && activityAction == null) {
                throw IllegalArgumentException("invalid protocol target")
            }

            val action = activityAction
            // An action takes precedence; any activity or fragment class set on the same page is
            // ignored.
            val builder = if (action != null) {
                // The route hands over a `Context`, and `ContextUtils` converts it to the
                // `Activity` the page actions expect.
                Route.Builder(path) { context, intent -> action(ContextUtils.getActivity(context), intent) }
            } else {

                // Fragment targets are hosted by RgFragHubActivity
                if (activityClass == null) {
                    activityClass = RgFragHubActivity::class.java
                    // The fragment class travels as the "fragment_hub" extra, and it is added
                    // before the extras loop so it is copied onto the route with the rest.
                    extras["fragment_hub"] = fragmentClass!!
                }
                Route.Builder(path, activityClass!!)
            }
            extras.forEach { (key, value) ->
                builder.withExtra(key, value)
            }
            // In this builder, `clearTop` is expressed as `withTrailingSegment` on the route.
            if (clearTop) {
                builder.withTrailingSegment()
            }

            // In this builder, `singleTask` is expressed as `withStrict` on the route.
            if (singleTask) {
                builder.withStrict()
            }

            if (interceptor != null) {
                // The lambda reads the interceptor on each check instead of capturing its current
                // value.
                builder.withCondition { interceptor!!() }
            }
            return builder.build()
        }
    }

    private class ParamsBuilder {
        /**
         * Later entries with the same key replace earlier ones, and `ProtocolBuilder.extras`
         * merges this map over anything already collected.
         */
        val params = mutableMapOf<String, Any>()

        infix fun String.to(value: Any) {
            params[this] = value
        }
    }
}
