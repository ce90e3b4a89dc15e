/*
 * Grid adapter for the media picker that can put a camera tile at position 0, ahead of the media
 * list. Positions map to list indexes through cameraOffset, so getItemAt returns null for the
 * camera slot. That null drives both the view type and the skip in binding. toggleSelect changes
 * the selection and rebinds every row so each cell can redraw its check and dimming. Holders
 * receive the listener when they are created, so setListener must be called before the list first
 * inflates.
 */
package com.weltatix.jike.business.picture.adapter

import com.weltatix.jike.core.util.ViewUtils

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.weltatix.jike.business.picture.model.MediaItem
import io.belvinor.android.sdk.collection.replace
import io.belvinor.jellow.R

class MediaPickAdapter(private val maxSelect: Int) : RecyclerView.Adapter<MediaPickAdapterCallbacks>() {
    private var showCamera = true
    private var listener: MediaPickAdapterCallbacks.Callback? = null
    val images = ArrayList<MediaItem>()
    /**
     * Holds the selected items in tap order. contains and remove rely on MediaItem equality.
     */
    val selected = ArrayList<MediaItem>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MediaPickAdapterCallbacks {
        return when (viewType) {
            TYPE_CAMERA -> {
                val view = ViewUtils.inflate(parent.context, R.layout.list_item_media_pick_camera, parent)
                CameraViewHolder(view, listener)
            }
            TYPE_PIC -> {
                val view = ViewUtils.inflate(parent.context, R.layout.list_item_media_pick_pic, parent)
                ImagePickViewHolder(view, listener)
            }
            TYPE_VIDEO -> {
                val view = ViewUtils.inflate(parent.context, R.layout.list_item_media_pick_video, parent)
                VideoPickViewHolder(view, listener)
            }
            else -> {
                throw IllegalStateException("unknown type")
            }
        }
    }

    override fun onBindViewHolder(holder: MediaPickAdapterCallbacks, position: Int) {
        val item = getItemAt(position)
        // The camera slot has no item, so its holder is never given an item or bound.
        item?.let {
            holder.item = it
            when (holder) {
                is ImagePickViewHolder -> holder.bind(it, selected.contains(it), isFull())
                is VideoPickViewHolder -> holder.bind(it, hasSelected())
            }
        }
    }

    fun setListener(onCheckClickListener: MediaPickAdapterCallbacks.Callback) {
        this.listener = onCheckClickListener
    }

    /**
     * The camera flag is set before notifying so that getItemCount and the position mapping use
     * the new offset.
     */
    fun updateData(showCamera: Boolean, images: List<MediaItem>) {
        this.showCamera = showCamera
        setImages(images)
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int {
        val item = getItemAt(position)
        return item?.let {
            // This inner return leaves the function directly. The elvis fallback is reached only
            // for a null item, which means the camera slot.
            return if (it.isVideo) TYPE_VIDEO else TYPE_PIC
        } ?: TYPE_CAMERA
    }

    override fun getItemCount(): Int {
        return images.size + cameraOffset
    }

    private fun getItemAt(position: Int): MediaItem? {
        // With the camera shown, position 0 gives null and position 3 maps to images[2]. Without
        // it, positions map straight to indexes.
        return if (cameraOffset > position) null else images[position - cameraOffset]
    }

    fun setImages(images: List<MediaItem>) {
        this.images.replace(images)
    }

    fun hasSelected(): Boolean = !selected.isEmpty()

    fun toggleSelect(media: MediaItem) {
        // Only image items can be selected; any other media returns with no change.
        if (!media.isImage) {
            return
        }

        // remove returns false when the item was not selected, so this one call both adds and
        // removes.
        if (selected.remove(media).not()) {
            selected.add(media)
        }
        notifyDataSetChanged()
    }

    private val cameraOffset: Int
        get() = if (showCamera) 1 else 0//是否显示相机

    /**
     * True only when the selection count equals maxSelect exactly. At that point the unchecked
     * image cells are dimmed.
     */
    fun isFull() = maxSelect == selected.size

    companion object {
        private const val TYPE_CAMERA = 0
        private const val TYPE_PIC = 1
        private const val TYPE_VIDEO = 2
    }

}
