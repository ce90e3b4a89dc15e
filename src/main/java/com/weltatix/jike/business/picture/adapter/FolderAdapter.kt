/*
 * Lists picture folders in a RecyclerView and reports taps to a single listener. setFolders swaps
 * the backing list and redraws every row. Each bound row's click passes its folder and a flag for
 * whether the tap moved the selection. That row then becomes the selected index.
 */
package com.weltatix.jike.business.picture.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.jakewharton.rxbinding2.view.RxView
import com.weltatix.jike.business.picture.model.PictureFolder
import io.belvinor.android.sdk.collection.replace
import io.belvinor.jellow.R

class FolderAdapter : RecyclerView.Adapter<FolderViewHolder>() {
    private val folders = mutableListOf<PictureFolder>()
    /**
     * Starts at 0, so the first row counts as selected before any tap. Only clicks change it;
     * setFolders does not reset it.
     */
    private var selectedIndex = 0
    private var onSelect: ((PictureFolder, Boolean) -> Unit)? = null
    override fun getItemCount(): Int = folders.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FolderViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_media_pick_folder, parent, false)
        return FolderViewHolder(view)
    }

    override fun onBindViewHolder(vh: FolderViewHolder, position: Int) {
        vh.bind(folders[position])

        RxView.clicks(vh.itemView)
                .subscribe {
                    val newIndex = vh.adapterPosition
                    val oldIndex = selectedIndex
                    // The flag is true when the tapped row differs from the last one. With
                    // selectedIndex 0, tapping row 2 gives true, and tapping row 2 again gives
                    // false.
                    onSelect?.invoke(folders[position], newIndex != oldIndex)
                    selectedIndex = newIndex
                }
    }

    fun setFolders(imageFolders: List<PictureFolder>) {
        folders.replace(imageFolders)
        notifyDataSetChanged()
    }

    fun setOnSelect(onSelect: ((PictureFolder, Boolean) -> Unit)?) {
        this.onSelect = onSelect
    }
}
