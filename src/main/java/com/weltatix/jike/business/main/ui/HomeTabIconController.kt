/*
 * Drives the home tab's icon and title from scroll-offset and topic-scroll events. Each event
 * handler first sets or clears bits in stateFlags and then calls updateTabIcon. updateTabIcon asks
 * shouldUpdateIcon whether the new flags differ visibly from lastStateFlags. If they do, it picks
 * the refresh icon, the arc progress drawable or the home icon, cross-fades from the previously
 * shown icon, sets the title, and records the flags. iconView, titleView and progressState are
 * lateinit, so they must be set before any event arrives or access throws.
 */
package com.weltatix.jike.business.main.ui

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.weltatix.jike.business.main.topicdiscover.config.ScrollConfig
import com.weltatix.jike.business.main.ui.model.OffsetHolder
import com.weltatix.jike.business.media.ui.ArcProgressDrawable
import com.weltatix.jike.core.log.Logger
import com.weltatix.jike.core.util.DrawableUtils
import com.weltatix.jike.view.widget.CrossFadeDrawable
import com.weltatix.jike.view.widget.TransitionTextLayout
import io.belvinor.android.sdk.attr.color
import io.belvinor.android.sdk.attr.drawable
import io.belvinor.jellow.R
import org.greenrobot.eventbus.Subscribe

/**
 * 控是主页tab icon行为的control
 */
class HomeTabIconController {
    companion object {
        /**
         * Each flag is a distinct single bit, so flags combine with or. FLAG_PRIMARY_PAGE is bit 3
         * and FLAG_TOPIC_REFRESH is bit 4, despite the declaration order.
         */
        private const val FLAG_SELECTED = 1 shl 0
        private const val FLAG_SCROLLED = 1 shl 1
        private const val FLAG_TOPIC_PAGE = 1 shl 2
        private const val FLAG_TOPIC_REFRESH = 1 shl 4
        private const val FLAG_PRIMARY_PAGE = 1 shl 3
    }

    private lateinit var iconView: ImageView
    private lateinit var titleView: TransitionTextLayout
    private lateinit var progressState: ArcProgressDrawable

    // 根据各种状态flag 变化后最终icon显示的状态
    private var stateFlags = 0
    /**
     * Holds the flags as of the last redraw. It only changes when updateTabIcon gets past
     * shouldUpdateIcon.
     */
    private var lastStateFlags = 0

    /**
     * The drawable and colour resource last shown, used as the fade-in side of the next
     * transition. It is null until the first redraw.
     */
    private var currentIcon: Pair<Drawable, Int>? = null
    private var isScrolled = false
    /**
     * hasFlag with a combined mask needs every bit set, so these helpers are false unless the tab
     * is also selected.
     */
    private fun isSelectedAndScrolled(): Boolean = hasFlag(FLAG_SELECTED or FLAG_SCROLLED)
    private fun isSelectedAndTopicRefresh(): Boolean = hasFlag(FLAG_SELECTED or FLAG_TOPIC_REFRESH)
    private fun isSelectedAndTopicPage(): Boolean = hasFlag(FLAG_SELECTED or FLAG_TOPIC_PAGE)


    private fun createIcon(icon: Pair<Drawable, Int>, context: Context): Drawable {
        return DrawableUtils.tintDrawable(icon.first, context.color(icon.second))!!
    }


    /**
     * Skips redraws for changes that only touch FLAG_PRIMARY_PAGE, and for moves between 0,
     * SELECTED and SELECTED|PRIMARY_PAGE. All of those states render the same home icon and title.
     */
    private fun shouldUpdateIcon(): Boolean {
        if (stateFlags == lastStateFlags) {
            return false
        }
        // 只关心 preview page flag
        if (lastStateFlags and FLAG_PRIMARY_PAGE.inv() == stateFlags) {
            return false
        }
        // 只关心 preview page flag
        if (stateFlags and FLAG_PRIMARY_PAGE.inv() == lastStateFlags) {
            return false
        }
        //  preview empty top 变化
        if (lastStateFlags == 0
                && (stateFlags == FLAG_SELECTED
                || stateFlags == (FLAG_SELECTED or FLAG_PRIMARY_PAGE))) {
            return false
        }

        if (stateFlags == 0) {
            if (lastStateFlags == FLAG_SELECTED
                    || lastStateFlags == (FLAG_SELECTED or FLAG_PRIMARY_PAGE)) {
                return false
            }
        }


        return true
    }

    private fun updateTabIcon() {
        Logger.debug(
                "selected:${hasFlag(FLAG_SELECTED)}" +
                        "  topicPage:${hasFlag(FLAG_TOPIC_PAGE)}" +
                        "  topicRefresh:${hasFlag(FLAG_TOPIC_REFRESH)}" +
                        "  recommendPage:${hasFlag(FLAG_PRIMARY_PAGE)}" +
                        "  scrolled:${hasFlag(FLAG_SCROLLED)}"
        )

        if (!shouldUpdateIcon()) return

        val scrolledAndSelected = isSelectedAndScrolled()
        val topicPage = isSelectedAndTopicPage()
        val topicRefresh = isSelectedAndTopicRefresh()

        val context = iconView.context
        // A topic page outranks scrolling. SELECTED|SCROLLED|TOPIC_PAGE without TOPIC_REFRESH
        // shows the progress drawable, not the refresh icon.
        val targetIcon: Pair<Drawable, Int> = when {
            topicPage -> if (topicRefresh) {
                context.drawable(R.drawable.ic_tabbar_refresh)!! to R.color.jike_home_tab_refresh
            } else {
                progressState to R.color.transparent
            }
            scrolledAndSelected -> context.drawable(R.drawable.ic_tabbar_refresh)!! to R.color.jike_home_tab_refresh
            else -> context.drawable(R.drawable.ic_tabbar_home)!! to R.color.jike_text_dark_gray
        }

        // Before any icon has been drawn, the target icon is used as the starting icon.
        val inDrawable = createIcon(currentIcon ?: targetIcon, context)
        val outDrawable = createIcon(targetIcon, context)

        val drawable = CrossFadeDrawable(inDrawable, outDrawable, scrolledAndSelected)
        // This is set before the fade starts, so the next transition begins from this target.
        currentIcon = targetIcon
        iconView.setImageDrawable(drawable)

        drawable.startFade()
        // The title follows the icon choice: refresh with the refresh icon, and tab_home with the
        // progress or home icon.
        titleView.setText(when {
            topicPage -> if (topicRefresh) {
                R.string.refresh
            } else {
                R.string.tab_home
            }
            else -> if (scrolledAndSelected) {
                R.string.refresh
            } else {
                R.string.tab_home
            }
        })
        // This is saved only after a real redraw, so suppressed changes keep being compared
        // against the last drawn state.
        lastStateFlags = stateFlags
    }


    /**
     * The arguments are (on/off, bit mask). If the bit already matches, the call does nothing.
     */
    private fun setFlag(flag: Boolean, value: Int) {
        if (hasFlag(value) == flag) {
            return
        }
        stateFlags = if (flag) {
            stateFlags or value
        } else {
            stateFlags and value.inv()
        }
    }

    private fun hasFlag(value: Int): Boolean {
        return stateFlags and value == value
    }

    @Subscribe
    fun onEvent(event: OffsetHolder) {
        // An offset of 3 or more counts as scrolled: 2 clears the bit, 3 sets it.
        isScrolled = event.offset >= 3
        setFlag(isScrolled, FLAG_SCROLLED)
        updateTabIcon()
    }


    @Subscribe
    fun onEvent(event: ScrollConfig) {
        val progress = event.ratio
        if (event.enabled) {
            // The bit is cleared first, but updateTopicRefreshFlag then recomputes it from
            // progress, so it ends up set again whenever progress >= 1.
            setFlag(false, FLAG_TOPIC_REFRESH)
        }
        if (progressState.progress != progress) {
            progressState.progress = progress
        }
        updateTopicRefreshFlag()
        updateTabIcon()
    }

    private fun updateTopicRefreshFlag() {
        val progress = progressState.progress
        // A progress of 1 or more sets the refresh bit; 0.99 clears it.
        setFlag(progress >= 1, FLAG_TOPIC_REFRESH)
    }
}
