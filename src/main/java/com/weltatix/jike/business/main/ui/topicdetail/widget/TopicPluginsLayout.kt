/*
 * Shows a horizontal strip of tabs, one per activity section, above a container that holds one
 * embedded web page per section, with only the selected section's page visible. setSections
 * refreshes the section list, builds a new tab adapter, reuses or creates the page views and then
 * selects a tab. selectTab owns selectedIndex, which the tab adapter reads to style the
 * highlighted tab; it swaps which page is shown, reports exposure and fills the developer row.
 * Exposure is reported only after trackExposure has been called once with force set. Each page
 * wraps a web view that cross-fades with a loading view while a URL loads.
 */
package com.weltatix.jike.business.main.ui.topicdetail.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.setGone
import androidx.core.view.setVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jakewharton.rxbinding2.view.clicks
import com.weltatix.jike.business.web.hybrid.JsGate
import com.weltatix.jike.business.web.ui.JikeWebView
import com.weltatix.jike.business.web.ui.WebViewHost
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.contract.PageTrack
import com.weltatix.jike.core.click.view.DaTextView
import com.weltatix.jike.core.click.view.NightConstraintLayout
import com.weltatix.jike.core.util.ViewUtils
import com.weltatix.jike.data.server.meta.topic.ActivitySection
import com.weltatix.jike.data.server.meta.user.User
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.ui.image.AvatarLoader
import com.weltatix.jike.view.widget.DragDirectionDetector
import com.weltatix.jike.view.widget.SpaceItemDecoration
import com.weltatix.jike.view.widget.ViewAnimUtils
import com.weltatix.jike.widget.view.BallPulseView
import com.weltatix.jike.widget.view.ViewDecorator
import io.belvinor.android.sdk.attr.dip
import io.belvinor.android.sdk.attr.color
import io.belvinor.android.sdk.collection.replace
import io.belvinor.android.sdk.core.view.setRoundCorner
import io.belvinor.android.sdk.core.view.updateSize
import io.belvinor.jellow.R
import io.reactivex.Observable
import kotlinx.android.synthetic.main.layout_topic_header_plugins.view.*

class TopicPluginsLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : NightConstraintLayout(context, attrs, defStyle) {

    // Tab positions, indices into this list and child indices in layAppContainer all refer to the
    // same section.
    private val sectionList = mutableListOf<ActivitySection>()
    // -1 means no tab is selected yet.
    private var selectedIndex = -1
    // Stays false until trackExposure(force = true); after that, every tab switch reports an
    // exposure.
    private var exposed = false
    private lateinit var tabAdapter: TabAdapter
    private var topicId = ""

    init {
        // The synthetic references used below, such as rv, tvDevLabel and layAppContainer, resolve
        // only after this inflation.
        ViewUtils.inflateAttached(R.layout.layout_topic_header_plugins, this)
        ViewDecorator.newCornerFill(R.color.white_ar20)
            .setRadius(3f)
            .bind(tvDevLabel)
        rv.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        // With no item animator, the two notifyItemChanged calls in selectTab redraw the tabs in
        // place.
        rv.itemAnimator = null
        // Puts a 10dp gap after each tab.
        rv.addItemDecoration(SpaceItemDecoration(right = context.dip(10)))
    }

    fun setSections(sections: List<ActivitySection>, selectedId: String?, topicId: String) {
        // The list is refreshed before selectTab runs because selectTab reads the section from it.
        sectionList.replace(sections)
        // If the matched index equals the previous selection, setSections clears selectedIndex
        // so that selectTab shows the new section's tab, plugin and developer again.
        this.topicId = topicId
        tabAdapter = TabAdapter(sections)
        rv.adapter = tabAdapter
        syncAppContainer(sections)

        // Sections with null ids never match. For example, with ids [a, b, c], selectedId "c"
        // gives 2, while null or an unknown id gives -1, which is raised to 0. An empty list also
        // gives 0, and selectTab then rejects it in its range check.
        val index = sections.indexOfFirst { it.id != null && it.id == selectedId }
            .coerceAtLeast(0)
        if (index == selectedIndex) {
            selectedIndex = -1
        }
        selectTab(index)
    }

    // reuses the existing plugin views, adds the missing ones and drops the surplus
    private fun syncAppContainer(list: List<ActivitySection>) {
        layAppContainer.run {
            var index = 0
            // For example, 2 existing pages and 4 sections: this loop reloads pages 0 and 1, and
            // the next loop adds pages 2 and 3. With 5 pages and 3 sections, pages 0 to 2 are
            // reloaded and the 2 views from index 3 on are removed.
            while (index < childCount && index < list.size) {
                (getChildAt(index)?.tag as? PluginView)
                    ?.load(list[index])

                ++index
            }

            while (index < list.size) {
                // Each page is loaded before it is added, so child index i shows list[i].
                PluginView(this)
                    .also { it.load(list[index]) }
                    .also { addView(it.container) }
                ++index
            }

            if (index < childCount) {
                removeViews(index, childCount - index)
            }
        }
    }

    private fun selectTab(index: Int) {
        // Selecting the tab that is already selected does nothing, which is why setSections resets
        // selectedIndex first.
        if (selectedIndex == index) {
            return
        }
        val s = sectionList.size
        // Guards both negative indices and an empty or shorter list.
        if (index < 0 || s <= index) {
            return
        }

        val section = sectionList[index]
        val previous = selectedIndex
        selectedIndex = index
        // The previous tab is restyled and its page is paused only if something was selected
        // before.
        if (previous > -1) {
            tabAdapter.notifyItemChanged(previous)
            (layAppContainer.getChildAt(previous)?.tag as? PluginView)?.hide()
        }

        tabAdapter.notifyItemChanged(selectedIndex)
        (layAppContainer.getChildAt(selectedIndex)?.tag as? PluginView)?.show()
        trackExposure()

        // Only the first developer is shown; when a section has none, the whole developer row is
        // hidden.
        val developer = section.developers.firstOrNull()
        if (developer == null) {
            devGroup.setGone(true)
        } else {
            devGroup.setVisible(true)
            bindDeveloper(section, developer)
        }
    }

    fun trackExposure(force: Boolean = false) {
        // A forced call sets the flag permanently, so later unforced calls also pass.
        if (force || exposed) {
            exposed = true
        } else {
            return
        }
        // Returns without reporting while no section is selected.
        val section = sectionList.getOrNull(selectedIndex) ?: return
        val tracker = ServiceHub.tracker()
        // Sends a "view_plugin" view event carrying the topic id and the selected section's id and
        // title.
        tracker.trackViewArgs(
            PageTrack.FACTORY.createWithSid("view_plugin", tracker.getContextName(context))
                .addParams(
                    mapOf(
                        "topic_id" to topicId,
                        "plugin_id" to section.id,
                        "title" to section.title
                    )
                )
        )
    }

    private fun bindDeveloper(section: ActivitySection, user: User) {
        AvatarLoader.loadAvatar(user, ivDevAvatar)
        tvDevName.text = user.screenName()
        tvDevLabel.text = section.label
        val f1 = ivDevAvatar.clicks()
        val f2 = tvDevName.clicks()
        // Tapping the avatar or the name opens the developer's profile, while tapping the label
        // opens the section's labelUrl.
        Observable.merge(f1, f2)
            .subscribe { Navigator.openProfile(context, user) }

        val f3 = tvDevLabel.clicks()
        f3.subscribe { Navigator.openUrlAsync(context, section.labelUrl) }
    }

    private class TabViewHolder(context: Context) : RecyclerView.ViewHolder(DaTextView(context)) {

        /**
         * The cast holds because the holder is always built around a DaTextView.
         */
        private val tv = itemView as TextView

        init {
            tv.textSize = 14f
            tv.setTextColor(context.color(R.color.white))
            val h = context.dip(15f)
            val v = context.dip(5f)
            tv.setPadding(h, v, h, v)
        }

        fun bind(title: String, selected: Boolean) {
            tv.text = title
            // The selected tab gets a rounded fill at full opacity; the others lose their
            // background and drop to half opacity.
            if (selected) {
                ViewDecorator.newCornerFill(R.color.black_ar50)
                    .setRadiusRes(Int.MAX_VALUE)
                    .bind(tv)
                tv.alpha = 1f
            } else {
                tv.background = null
                tv.alpha = .5f
            }
        }
    }

    // Inner, so it can read selectedIndex and call selectTab on the outer layout.
    private inner class TabAdapter(private val items: List<ActivitySection>) : RecyclerView.Adapter<TabViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = TabViewHolder(parent.context)

        override fun getItemCount() = items.size

        override fun onBindViewHolder(holder: TabViewHolder, position: Int) {
            // Highlight is decided from the outer selectedIndex at bind time, so selectTab must
            // notify both the old and the new position.
            holder.bind(items[position].title, position == selectedIndex)
            holder.itemView.clicks()
                .subscribe { selectTab(position) }
        }
    }

    private class PluginView(parent: ViewGroup) {
        private val context = parent.context
        /**
         * Inflated with the pages container as parent; the caller adds it to that container.
         */
        val container = ViewUtils.inflate(R.layout.list_item_topic_header_plugin, parent) as ViewGroup
        private val webView: JikeWebView
        private val loading: BallPulseView = container.findViewById(io.belvinor.jellow.R.id.loadingView)

        init {
            webView = createWebView(context)
            container.addView(webView)
            webView.setOnLoadListener(object : JikeWebView.PageLoadListener {
                override fun onLoadStarted(url: String, renderProcess: Boolean) {
                    // A new load hides the page and shows the loading view until onLoadFinished
                    // reverses both.
                    ViewAnimUtils.fadeOut(webView)
                    ViewAnimUtils.fadeIn(loading)
                }

                override fun onProgress(progress: Int) {
                }

                override fun onLoadFinished(url: String) {
                    ViewAnimUtils.fadeIn(webView)
                    ViewAnimUtils.fadeOut(loading)
                }
            })
            // The tag lets TopicPluginsLayout get this object back from a child of
            // layAppContainer.
            container.tag = this
            // Pages start hidden; only show() makes one visible.
            container.setGone(true)
        }

        private fun createWebView(context: Context) =
            PluginWebView(context, context, PluginWebListener(), PluginHybridListener()).apply {
                webViewShadowVisibility = false
                // Fills the container in both directions.
                layoutParams = ViewGroup.LayoutParams(-1, -1)
                setRoundCorner(context.dip(8).toFloat())
                setBackgroundColor(context.color(R.color.transparent))
                clipToOutline = false
            }

        fun load(section: ActivitySection) {
            // The width matches the parent, and the height comes from section.height, so each page
            // can have its own height.
            container.updateSize(-1, section.height)
            webView.loadUrl(section.url)
        }

        fun show() {
            container.setVisible(true)
            container.requestLayout()
            // Resuming here and pausing in hide() keeps only the visible page's web view active.
            webView.onResume()
        }

        fun hide() {
            container.setGone(true)
            webView.onPause()
        }

        // tells the parent whether to stop intercepting touches, based on the drag direction
        private class PluginWebView(
            private val hostContext: Context,
            context: Context,
            listener: WebViewHost,
            bridge: JsGate
        ) : JikeWebView(context, listener, bridge) {
            private val detector = DragDirectionDetector()
            override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
                // When the detector sees a horizontal drag, the parent is asked to stop
                // intercepting, so the drag reaches the web page; otherwise interception is
                // allowed again.
                val disallow = detector.isHorizontalDrag(ev)
                parent?.requestDisallowInterceptTouchEvent(disallow)
                return super.onInterceptTouchEvent(ev)
            }

            @SuppressLint("ClickableViewAccessibility")
            override fun onTouchEvent(event: MotionEvent): Boolean {
                val disallow = detector.isHorizontalDrag(event)
                parent?.requestDisallowInterceptTouchEvent(disallow)
                return super.onTouchEvent(event)
            }

            /**
             * Returns true unconditionally; loading feedback comes from the container's loading
             * view instead.
             */
            override fun isLoadingHidden(): Boolean {
                return true
            }
        }

        /**
         * Empty implementations, so only the interfaces' own default behavior applies to this web
         * view.
         */
        private class PluginWebListener : WebViewHost
        private class PluginHybridListener : JsGate
    }
}
