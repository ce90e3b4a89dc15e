/*
 * Shows a list of pictures in a pager. It sets up the adapter and a page-change listener, then
 * opens at the position the host asks for. Each page selection updates the host's "n / count"
 * text, sends a view stat when a message is present, and marks the page selected in the adapter.
 * Progress is simply the pager's current item. The adapter's current page is refreshed at setup,
 * when scrolling settles, and when page data changes for an in-range position.
 */
package com.weltatix.jike.business.picture.ui.presenter

import androidx.viewpager.widget.ViewPager
import com.weltatix.jike.business.picture.animation.BackgroundAlphaStep
import com.weltatix.jike.business.picture.ui.PictureAdapter
import com.weltatix.jike.business.picture.ui.PictureItemCallback
import com.weltatix.jike.business.picture.ui.PictureView
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.data.server.meta.Picture
import com.weltatix.jike.view.widget.RgViewPager
import io.belvinor.android.sdk.attr.dip
import java.util.Locale

class PicturePresenter(
    private val pager: RgViewPager,
    private val host: PictureView
) : ProgressSource {

    private val options = host.getPictureData()
    private val adapter = PictureAdapter(options.pictures, options.rects, options.position)

    val currentPicture: Picture?
        get() = options.pictures.getOrNull(progress)

    val currentItemView: PictureItemCallback?
        get() = adapter.getHolder(pager.currentItem)

    override val progress: Int
        get() = pager.currentItem

    init {
        setupPager()
    }

    /**
     * Gives callers a float callback built from the pager and the given page position.
     */
    override fun observeProgress(position: Int): (Float) -> Unit = BackgroundAlphaStep(pager, position)

    fun onPageDataChanged(position: Int) {
        val count = adapter.count
        // Only positions in 0 until count are accepted, but the refresh targets the pager's
        // current item with the extra flag set, not the passed position.
        if (position >= 0 && count > position) {
            adapter.setCurrent(pager.currentItem, true)
        }
    }

    private fun setupPager() {
        pager.adapter = adapter
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                onPageChanged(position)
            }

            override fun onPageScrollStateChanged(state: Int) {
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    adapter.setCurrent(pager.currentItem)
                }
            }
        })
        // Start page 0 calls onPageChanged directly. Other start pages are reached by setting
        // currentItem, and the listener's onPageSelected then runs onPageChanged.
        if (options.position == 0) {
            onPageChanged(0)
        } else {
            pager.currentItem = options.position
        }
        adapter.setCurrent(options.position)
        pager.pageMargin = pager.context.dip(20f)
    }

    private fun onPageChanged(position: Int) {
        //update index text
        val count = options.pictures.size
        // The counter is shown only for two or more pictures, and is one-based: the third of five
        // gives "3 / 5".
        if (count > 1) {
            host.setIndexText(String.format(Locale.US, "%d / %d", pager.currentItem + 1, count))
        }
        // The stat is sent only when a message exists. A picture that is both gif and long is
        // reported as gif, since that test comes first.
        options.message?.let {
            val picture = options.pictures[position]
            ServiceHub.getStatService().trackClickWithMap(
                it, "view_pic", mapOf(
                "type" to when {
                    picture.isGif() -> "gif"
                    picture.isLong() -> "long"
                    else -> "normal"
                },
                "url" to picture.picUrl,
                "pic_count" to count
            ))
        }
        adapter.setSelected(position)
    }
}
