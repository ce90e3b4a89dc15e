/*
 * Builds the text slices for one user's name followed by its trailing icons, with a space slice
 * before each icon. The setters store an optional colour, click listener and alias that
 * toSliceTexts reads when it runs, so they count only if set before that call.
 */
package com.weltatix.jike.business.user

import android.view.View
import android.widget.TextView
import com.weltatix.jike.data.server.meta.user.User
import com.weltatix.jike.view.widget.span.TrailingIconSpan
import com.weltatix.jike.view.widget.span.UserLinkSpan
import com.weltatix.jike.widget.view.slicetext.TextSlice
import com.weltatix.jike.widget.view.slicetext.span.ColorClickSpan
import com.weltatix.jike.widget.view.slicetext.span.SpanHost

class SingleUserSliceTextBuilder(private val user: User) {

    private var colorRes: Int? = null
    private var clickListener: ((View) -> Unit)? = null
    private var alias: String? = null

    fun setColorRes(colorRes: Int?) {
        this.colorRes = colorRes
    }

    fun setClickListener(listener: ((View) -> Unit)?) {
        this.clickListener = listener
    }

    fun setAlias(alias: String?) {
        this.alias = alias
    }

    /**
     * With no colour there is no span. With a colour, a click listener gives a ColorClickSpan, and
     * without one the user gets a UserLinkSpan.
     */
    private fun buildSpan(): SpanHost? {
        return colorRes?.let {
            clickListener?.let {
                ColorClickSpan(colorRes!!, clickListener!!)
            } ?: UserLinkSpan(colorRes!!, user)
        }
    }

    fun toSliceTexts(tv: TextView): List<TextSlice> {
        val list = arrayListOf(TextSlice(alias ?: user.screenName(), buildSpan()))
        list += user.trailingIcons.flatMap { listOf(TextSlice.spaceSlice(false), TextSlice("\\uFEFF", TrailingIconSpan(tv, it))) }
        return list
    }
}
