/*
 * Shows picked image URLs as grid rows plus an optional trailing add tile, whose presence
 * getItemCount derives from the list size and maxCount. Any position past the last image is typed
 * as the add tile, so row counts and view types agree without the tile being stored. Image rows
 * report close and image taps as list indexes, and moveImage and notifyImageRemoved keep the shown
 * rows in step after the list changes.
 */
package com.weltatix.jike.business.personalupdate.create.ui.widget.imagepick

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.jakewharton.rxbinding3.view.clicks
import com.weltatix.jike.core.util.ViewUtils
import com.weltatix.jike.glide.request.RgGlideRequests
import com.weltatix.jike.widget.transform.RoundedCornerTransform
import io.belvinor.android.sdk.attr.dip
import io.belvinor.android.sdk.collection.move
import io.belvinor.jellow.R

internal class ImagePickAdapter(
    private val images: MutableList<String> = mutableListOf(),
    private val maxCount: Int = 9,
    private val showAddButton: Boolean = false,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        private const val TYPE_IMAGE = 0
        private const val TYPE_ADD = 1
    }

    var onItemClick: ((Int) -> Unit)? = null
    var onImageClick: ((View, Int) -> Unit)? = null
    var onAddClick: (() -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == TYPE_ADD) {
            AddImageHolder(parent.context) { onAddClick?.invoke() }
        } else {
            ViewUtils.inflate(R.layout.list_item_image_pick, parent).let { ImageViewHolder(it) }
        }
    }

    /**
     * Example with maxCount 9: 0 images give 1 row only when showAddButton is set, otherwise 0; 4
     * images give 5 rows with the add tile at position 4; 9 images give 9 rows and no add tile.
     */
    override fun getItemCount(): Int {
        val size = images.size
        return if (showAddButton && size == 0) {
            1
        } else if (size in 1 until maxCount) {
            // 未满时多出一个添加按钮
            size + 1
        } else {
            size
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if (images.getOrNull(position) == null) {
            TYPE_ADD
        } else {
            TYPE_IMAGE
        }
    }

    override fun onBindViewHolder(originHolder: RecyclerView.ViewHolder, position: Int) {
        if (originHolder is ImageViewHolder) {
            originHolder.itemView.apply {
                val url = images[position]
                RgGlideRequests.with(findViewById<ImageView>(R.id.ivPic)!!)
                    .load(url)
                    .placeholder(R.color.image_placeholder)
                    .transform(RoundedCornerTransform(context, context.dip(2).toFloat()))
                    .into(findViewById<ImageView>(R.id.ivPic)!!)

                // Indexes are looked up by URL at tap time rather than taken from the bound
                // position, so they follow later moves; a URL that appears twice resolves to its
                // first occurrence.
                clicks().subscribe {
                    onImageClick?.invoke(findViewById<ImageView>(R.id.ivPic)!!, images.indexOf(url))
                }
                findViewById<ImageView>(R.id.ivClose)!!.clicks().subscribe {
                    onItemClick?.invoke(images.indexOf(url))
                }
            }
        }
    }

    fun moveImage(from: Int, to: Int) {
        // A drop onto the add tile is ignored, which keeps the tile last.
        if (getItemViewType(to) == TYPE_ADD) {
            return
        }
        images.move(from, to)
        notifyItemMoved(from, to)
    }

    /**
     * Expects the image to be gone from the list already; with no images and no add tile the count
     * falls to 0, so every row is refreshed instead.
     */
    fun notifyImageRemoved(position: Int) {
        if (images.isEmpty() && !showAddButton) {
            notifyDataSetChanged()
        } else {
            notifyItemRemoved(position)
            // A full list is one below its limit now: the add tile comes back at its end.
            if (images.size == maxCount - 1) {
                notifyItemInserted(images.size)
            }
        }
    }
}
