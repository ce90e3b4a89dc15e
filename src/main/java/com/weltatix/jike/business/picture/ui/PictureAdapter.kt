/*
 * Supplies ViewPager pages for a list of pictures. Each page's view carries its holder as a tag:
 * non-GIF pictures get a TilePictureViewHolder and GIF pictures a PictureViewHolder. The holders
 * array maps live positions to holders, and destroyed PictureViewHolders are reset and stacked for
 * reuse. setCurrent selects a page at once when its holder exists; otherwise pendingPosition
 * defers the selection until instantiateItem builds that page. setSelected moves the animating
 * state from the old page to the new one, and a tap on any page finishes the activity.
 */
package com.weltatix.jike.business.picture.ui

import android.graphics.Rect
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import com.weltatix.jike.core.util.ContextUtils
import com.weltatix.jike.data.server.meta.Picture
import io.belvinor.jellow.R
import java.util.Stack

class PictureAdapter(private val pictures: List<Picture>, private val rects: List<Rect>?, private var currentPosition: Int) : PagerAdapter() {
    private val recycledHolders = Stack<PictureItemCallback>()
    private val holders = SparseArray<PictureItemCallback>()
    private var pendingPosition = -1
    private var currentIndex = -1
    private var selectedPosition = -1

    override fun getCount() = pictures.size

    override fun isViewFromObject(view: View, obj: Any) = view == obj


    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        val v = obj as View
        container.removeView(v)
        (v.getTag(R.id.picture_holder) as? PictureItemCallback)?.also {
            // The entry is found by holder identity, so getHolder stops returning a holder whose
            // view was removed.
            holders.removeAt(holders.indexOfValue(it))
        }
        (v.getTag(R.id.picture_holder) as? PictureViewHolder)?.also {
            it.reset()
            recycledHolders.push(it)
        }
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // A recycled holder is reused only for GIF pictures, since only GIF holders are recycled.
        val holder = if (recycledHolders.isEmpty() || !pictures[position].isGif) {
            createHolder(!pictures[position].isGif, container)
        } else {
            recycledHolders.pop().apply {
                container.addView(view)
            }
        }
        holders.put(position, holder)

        // The first argument is false only for the page equal to currentPosition. The rect may be
        // null when rects is missing or too short.
        holder.onPictureSelectedRect(position != currentPosition, pictures[position], getRect(position))
        if (position == pendingPosition) {
            selectPending(holder, position)
        }

        return holder.view
    }

    private fun createHolder(isTile: Boolean, group: ViewGroup): PictureItemCallback {
        val layoutRes = if (isTile) R.layout.layout_tile_page else R.layout.layout_picture_page
        val view = LayoutInflater.from(group.context).inflate(layoutRes, group, false)
        group.addView(view)
        return (if (isTile) TilePictureViewHolder(view) else PictureViewHolder(view))
                .also {
                    view.setTag(R.id.picture_holder, it)
                    view.setOnClickListener(CloseClickListener)
                }
    }

    /**
     * A null list or an out-of-range position both give null rather than throwing.
     */
    private fun getRect(position: Int) = rects?.getOrNull(position)

    fun setSelected(position: Int) {
        // The old holder stops animating before the new one starts. Positions without a live
        // PictureViewHolder are skipped.
        if (selectedPosition != -1) {
            (getHolder(selectedPosition) as? PictureViewHolder)?.apply {
                setAnimating(false)
            }
        }
        (getHolder(position) as? PictureViewHolder)?.apply {
            setAnimating(true)
        }
        selectedPosition = position
    }

    fun setCurrent(position: Int, animate: Boolean = false) {
        // Repeating the same index does nothing unless animate asks for the rect step to run
        // again.
        if (position == currentIndex && !animate) {
            return
        }
        currentIndex = position
        // Kept so that instantiateItem can finish the selection if this page has no holder yet.
        pendingPosition = position
        getHolder(position)?.apply {
            if (animate) onPictureSelectedRect(true, pictures[position], getRect(position))
            selectPending(this, position)
        }
    }

    private fun selectPending(holder: PictureItemCallback, position: Int) {
        // Example: the adapter is built with currentPosition 2, and setCurrent(2) passes true
        // here. Both fields then become -1, so a later setCurrent(3) passes false, and
        // instantiateItem passes true for every page after that.
        holder.onPictureSelected(currentPosition == position, pictures[position], position)
        pendingPosition = -1
        currentPosition = pendingPosition
    }

    fun getHolder(position: Int): PictureItemCallback? {
        return holders.get(position)
    }

    /**
     * One shared listener: tapping any page closes the hosting activity.
     */
    private object CloseClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            ContextUtils.finishActivity(v.context)
        }
    }

}
