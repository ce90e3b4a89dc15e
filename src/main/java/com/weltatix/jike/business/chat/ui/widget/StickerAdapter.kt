/*
 * Shows stickers in a RecyclerView as square images together with their text. The width given to
 * the adapter is passed into every holder, which sets the image view's width and height to it
 * once, at creation. Binding then loads the sticker's static URL into that view through Glide and
 * sets the text.
 */
package com.weltatix.jike.business.chat.ui.widget

import androidx.recyclerview.widget.RecyclerView
import android.view.ViewGroup
import com.weltatix.jike.core.util.ViewUtils
import com.weltatix.jike.data.server.meta.chat.Sticker
import com.weltatix.jike.glide.request.RgGlideRequests
import io.belvinor.jellow.R
import kotlinx.android.synthetic.main.list_item_sticker_image.view.*

class StickerAdapter(
        private val stickers: List<Sticker>,
        private val width: Int
) : RecyclerView.Adapter<StickerAdapter.StickerViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StickerViewHolder {
        return StickerViewHolder(parent, width)
    }

    override fun onBindViewHolder(holder: StickerViewHolder, position: Int) {
        val sticker = stickers[position]
        holder.bindSticker(sticker)
    }

    override fun getItemCount(): Int {
        return stickers.size
    }


    class StickerViewHolder(parent: ViewGroup, width: Int) : RecyclerView.ViewHolder(ViewUtils.inflate(R.layout.list_item_sticker_image, parent)) {

        init {
            // Sets both sides to width, so 200 gives a 200x200 image. The params are changed in
            // place and then assigned back, which makes the view request a new layout.
            itemView.ivSticker.layoutParams = itemView.ivSticker.layoutParams.apply {
                this.width = width
                height = width
            }
        }

        fun bindSticker(sticker: Sticker) {
            // The request is tied to the image view, so loading into the same view on rebind
            // replaces its earlier request.
            RgGlideRequests.with(itemView.ivSticker)
                    .load(sticker.staticUrl)
                    .into(itemView.ivSticker)
            itemView.tvText.text = sticker.text
        }
    }
}
