/*
 * A span given the text view and the icon's picture URL, whose click handler opens the icon's link
 * URL.
 */
package com.weltatix.jike.view.widget.span

import android.widget.TextView
import com.weltatix.jike.data.server.meta.user.TrailingIcon
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.widget.view.slicetext.span.UrlImageSpan

class TrailingIconSpan(textView: TextView, private val trailingIcon: TrailingIcon) : UrlImageSpan(textView, trailingIcon.picUrl, {
    Navigator.openUrl(it.context, trailingIcon.url)
})
