package com.weltatix.jike.business.story.ui.presenter

import android.app.Activity
import android.content.ContentUris
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import com.weltatix.jike.glide.request.RgGlideRequests
import io.belvinor.jellow.R

/**
 * Shows the newest picture of the gallery on the story editor's pick-image button; the button
 * keeps its look when the gallery has none.
 */
class PicturePreviewPresenter private constructor(private val activity: Activity) {

    private fun showLatestPicture() {
        val target = activity.findViewById<View>(R.id.btnPickImage)
                ?.findViewById<ImageView>(R.id.ivImage) ?: return
        val uri = activity.contentResolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                arrayOf(MediaStore.Images.Media._ID),
                null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC")?.use { cursor ->
            if (cursor.moveToFirst()) {
                ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0))
            } else {
                null
            }
        } ?: return
        RgGlideRequests.with(target)
                .load(uri)
                .centerCrop()
                .into(target)
    }

    companion object {
        fun create(activity: Activity): PicturePreviewPresenter {
            return PicturePreviewPresenter(activity).apply { showLatestPicture() }
        }
    }
}
