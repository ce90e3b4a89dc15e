/*
 * Fills one folder row with the folder name and an overlay that shows only for the folder keyed
 * "video". The thumbnail is either a fixed Google Photos icon or the folder's cover image with an
 * item count.
 */
package com.weltatix.jike.business.picture.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.weltatix.jike.business.picture.model.PictureFolder
import com.weltatix.jike.glide.request.RgGlideRequests
import io.belvinor.android.sdk.attr.dip
import io.belvinor.jellow.R
import java.util.Locale

class FolderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val cover: ImageView = itemView.findViewById(R.id.iv_image_cover)
    private val mask: ImageView = itemView.findViewById(R.id.iv_mask)
    private val folderName: TextView = itemView.findViewById(R.id.tv_folder_name)
    private val sizeText: TextView = itemView.findViewById(R.id.tv_image_size)

    fun bind(data: PictureFolder) {
        folderName.text = data.name
        mask.visibility = if (data.key == "video") View.VISIBLE else View.GONE

        val layoutParams = cover.layoutParams
        // Holders are reused across folders, so both branches set the size and the count
        // visibility. The "google_photo" entry gets a 60dp square with no count.
        if (data.key == "google_photo") {
            layoutParams.width = cover.context.dip(60f)
            layoutParams.height = layoutParams.width
            sizeText.visibility = View.GONE

            RgGlideRequests.with(cover)
                    .load(R.drawable.ic_google_photos)
                    .intoImageView(cover)
        } else {
            // Every other folder gets a 72dp square. The height is copied from the width just set.
            layoutParams.width = cover.context.dip(72f)
            layoutParams.height = layoutParams.width
            sizeText.visibility = View.VISIBLE
            // The count is the size of the folder's item list, formatted with the Chinese locale,
            // so 12 items shows "12张".
            sizeText.text = String.format(Locale.CHINA, "%d张", data.items.size)

            // The cover is loaded as a bitmap and center-cropped to fill the square.
            RgGlideRequests.with(cover)
                    .asBitmap()
                    .transform(CenterCrop())
                    .load(data.coverPath)
                    .intoImageView(cover)
        }
    }
}
