/*
 * Shows a bottom-sheet dialog with a paged grid of emojis and reports the one the user taps. The
 * emoji list is an empty entry followed by the configured emojis, split into pages of ten that
 * feed a ViewPager through EmojiPagerAdapter. The adapter keeps page holders in a queue and reuses
 * them as pages scroll in and out. A tap on a cell calls the presenter's listener, gives vibration
 * feedback and dismisses the dialog, which is built lazily on the first show.
 */
package com.weltatix.jike.business.story.ui.presenter

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.children
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.jakewharton.rxbinding2.internal.AnyToUnit
import com.jakewharton.rxbinding2.view.RxView
import com.weltatix.jike.core.toast.DialogManager
import com.weltatix.jike.core.util.VibrateUtil
import com.weltatix.jike.core.util.ViewUtils
import com.weltatix.jike.global.DcConfigManager
import com.weltatix.jike.view.widget.PageNavigateDotBar
import com.weltatix.jike.view.widget.AnimatedBottomSheetDialog
import com.weltatix.jike.view.widget.RgViewPager
import com.weltatix.jike.widget.view.ViewDecorator
import io.belvinor.jellow.R
import java.util.LinkedList
import java.util.Queue

class EmojiPanelPresenter(private val activity: Activity) {

    companion object

    class EmojiPageHolder(val view: ViewGroup, private var onSelectListener: (String) -> Unit) {

        fun bindEmojis(emojiPage: List<String>, position: Int) {
            // Fills the TextView children in order from the page, so cells past the end of a short
            // page get null text and their clicks do nothing.
            view.children.mapNotNull { it as? TextView }.forEachIndexed { index, tv ->
                val s = emojiPage.getOrNull(index)
                tv.text = s
                RxView.clicks(tv)
                        .map(AnyToUnit)
                        .subscribe {
                            if (s != null) {
                                onSelectListener(s)
                            }
                        }
            }

            val ivNullEmoji = view.findViewById<ImageView>(R.id.ivNullEmoji)!!
            // Only page 0 shows this image, and page 0 is the page that begins with the empty
            // entry from emojis.
            ivNullEmoji.visibility = if (position == 0) View.VISIBLE else View.GONE
        }
    }

    class EmojiPagerAdapter(private val emojiPageList: List<List<String>>,
                            private var onSelectListener: (String) -> Unit) : PagerAdapter() {

        /**
         * destroyItem queues holders here and instantiateItem takes them back, so a new page is
         * inflated only when the queue is empty.
         */
        private val recycledHolders: Queue<EmojiPageHolder> = LinkedList()

        override fun isViewFromObject(view: View, any: Any): Boolean {
            // This check relies on instantiateItem returning the holder rather than its view.
            return view == (any as EmojiPageHolder).view
        }

        override fun getCount(): Int {
            return emojiPageList.size
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val holder = recycledHolders.poll() ?: createHolder(container)
            container.addView(holder.view)
            holder.bindEmojis(emojiPageList[position], position)
            return holder
        }

        override fun destroyItem(container: ViewGroup, position: Int, any: Any) {
            val holder = any as EmojiPageHolder
            container.removeView(holder.view)
            recycledHolders.offer(holder)
        }

        private fun createHolder(parent: ViewGroup): EmojiPageHolder {
            val v = ViewUtils.inflate(R.layout.layout_story_emoji_pager, parent) as ViewGroup
            return EmojiPageHolder(v, onSelectListener)
        }
    }

    /**
     * Index 0 always holds the empty string. If reading the config throws, that entry is all that
     * remains, giving one page.
     */
    private val emojis: List<String> = mutableListOf("").apply {
        try {
            addAll(DcConfigManager.getManifest().base.story.emojis)
        } catch (e: Exception) {
            // keep only the empty entry when the config is unavailable
        }
    }

    /**
     * Built lazily, so inflation and pager setup happen on the first show, and the selection
     * callback can refer to the dialog it dismisses.
     */
    private val dialog by lazy {
        AnimatedBottomSheetDialog(activity).apply {
            val tableView = ViewUtils.inflate(activity, R.layout.layout_story_emoji_table)
            ViewDecorator.newCornerFill(R.color.black_ar80)
                    .setCornerFlags(3)
                    .setRadius(8f)
                    .applyTo(tableView)
            setContentView(tableView)
            // Clears the sheet's own background so that only the rounded fill drawn on tableView
            // shows.
            window?.findViewById<View>(R.id.design_bottom_sheet)?.setBackgroundColor(Color.TRANSPARENT)
            setupPager(tableView)
        }
    }

    /**
     * Read when a tap happens, so it can be assigned before or after the dialog is built.
     */
    var onSelectListener: ((emoji: String) -> Unit)? = null

    fun show() {
        dialog.show()
    }

    private fun setupPager(view: View) {
        // For example, 25 configured emojis plus the empty entry make 26 items, which split into
        // pages of 10, 10 and 6, so the dot bar shows 3 pages.
        val emojiPages = emojis.chunked(10)
        val pager = view.findViewById<RgViewPager>(R.id.viewPager)!!
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                view.findViewById<PageNavigateDotBar>(R.id.navDotBar)!!.setCurIndex(position)
            }
        })
        pager.adapter = EmojiPagerAdapter(emojiPages) {
            onSelectListener?.invoke(it)
            VibrateUtil.vibrateFeedback(view)
            DialogManager.dismiss(dialog)
        }
        view.findViewById<PageNavigateDotBar>(R.id.navDotBar)!!.setPageSum(emojiPages.size)
    }
}
