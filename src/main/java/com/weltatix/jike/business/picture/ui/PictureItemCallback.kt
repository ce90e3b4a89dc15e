/*
 * Callback for a picture item's hosting view, reporting selection changes with either the item's
 * on-screen rect or its position.
 */
package com.weltatix.jike.business.picture.ui

import android.graphics.Rect
import android.view.View
import com.weltatix.jike.data.server.meta.Picture

interface PictureItemCallback {
    val view: View
    fun onPictureSelectedRect(selected: Boolean, picture: Picture, rect: Rect?)
    fun onPictureSelected(selected: Boolean, picture: Picture, position: Int)
}
