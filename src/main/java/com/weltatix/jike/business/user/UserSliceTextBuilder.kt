/*
 * Turns a list of users into one run of slices, with names joined by ", " and each name followed
 * by a space slice and an icon slice for each trailing icon.
 */
package com.weltatix.jike.business.user

import android.view.View
import android.widget.TextView
import com.weltatix.jike.data.server.meta.user.User
import com.weltatix.jike.view.widget.span.TrailingIconSpan
import com.weltatix.jike.view.widget.span.UserLinkSpan
import com.weltatix.jike.widget.view.slicetext.TextSlice
import com.weltatix.jike.widget.view.slicetext.span.ColorClickSpan

class UserSliceTextBuilder(private val users: List<User>, private val textColor: Int) {

    private var clickListener: ((View, User) -> Unit)? = null

    fun setClickListener(listener: ((View, User) -> Unit)?) {
        this.clickListener = listener
    }

    fun toSliceTexts(tv: TextView): List<TextSlice> {
        val list = ArrayList<TextSlice>()
        // Every name uses textColor. With a listener set, a click passes that slice's user to it;
        // otherwise a UserLinkSpan links the user. For users A and B the texts are "A" then ", B".
        users.forEachIndexed { index, user ->
            list += TextSlice(if (index > 0) ", ${user.screenName()}" else user.screenName(), clickListener?.let { ColorClickSpan(textColor, { v -> it.invoke(v, user) }) }
                    ?: UserLinkSpan(textColor, user))
            list += user.trailingIcons.flatMap { listOf(TextSlice.spaceSlice(false), TextSlice("\\uFEFF", TrailingIconSpan(tv, it))) }
        }
        return list
    }

}
