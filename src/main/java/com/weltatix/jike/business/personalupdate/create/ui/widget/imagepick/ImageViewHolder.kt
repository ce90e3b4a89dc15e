/*
 * A plain holder; ImagePickAdapter finds its child views by id while binding.
 */
package com.weltatix.jike.business.personalupdate.create.ui.widget.imagepick

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class ImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
