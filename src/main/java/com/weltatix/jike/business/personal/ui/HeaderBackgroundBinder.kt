/*
 * Loads a user's profile header background with Glide and feeds it to both the header layout and
 * the toolbar background. When the user has a background image URL, that URL is requested twice at
 * immediate priority: once straight into the header's first image, and once rounded and handed to
 * a PersonalHeaderBitmapTarget that receives both views. Without one, a shrunken, rounded copy of
 * the avatar goes to that target, with an extra true flag. Every request is bound to the fragment
 * given at construction.
 */
package com.weltatix.jike.business.personal.ui

import android.graphics.Bitmap
import com.bumptech.glide.Priority
import com.weltatix.jike.business.main.ui.topicdetail.RoundedCornerTransformation
import com.weltatix.jike.business.personal.domain.PersonalHeaderBitmapTarget
import com.weltatix.jike.business.personal.widget.PersonalHeaderBackgroundLayout
import com.weltatix.jike.business.personal.widget.PersonalToolbarBgImageView
import com.weltatix.jike.data.server.meta.user.User
import com.weltatix.jike.glide.request.RgGlideRequest
import com.weltatix.jike.glide.request.RgGlideRequests
import com.weltatix.jike.ui.fragment.BaseFragment

class HeaderBackgroundBinder(private val fragment: BaseFragment) {

    fun bindBackground(user: User, headerBg: PersonalHeaderBackgroundLayout, toolbarBg: PersonalToolbarBgImageView) {
        // A null background image or a null picUrl becomes an empty string, so both cases take the
        // avatar branch below.
        val url = user.backgroundImage?.picUrl ?: ""
        if (url.isNotEmpty()) {
            loadPicture(url).into(headerBg.firstImage)
            loadPicture(url)
                    .transform(RoundedCornerTransformation(8))
                    .into(PersonalHeaderBitmapTarget(headerBg, toolbarBg))
        } else {
            // No background image: build the header from a small copy of the avatar
            RgGlideRequests.with(fragment)
                    .asBitmap()
                    .load(user.avatarImage?.picUrl)
                    .override(100, 60)
                    .transform(RoundedCornerTransformation(8))
                    .into(PersonalHeaderBitmapTarget(headerBg, toolbarBg, true))
        }
    }

    private fun loadPicture(url: String): RgGlideRequest<Bitmap> {
        return RgGlideRequests.with(fragment)
                .asBitmap()
                .load(url)
                .priority(Priority.IMMEDIATE)
    }

}
