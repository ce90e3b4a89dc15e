/*
 * Binds one recommend row: its shadow view gets a gray fill with corner radius 100, the row scales
 * on touch, and each click reports the holder's position through clickCallback.
 */
package com.weltatix.jike.business.personalupdate.create.ui.widget.recommend

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jakewharton.rxbinding3.view.clicks
import com.weltatix.jike.widget.feedback.ScaleTouchFeedback
import com.weltatix.jike.widget.feedback.TouchFeedback
import com.weltatix.jike.widget.view.ViewDecorator
import io.belvinor.jellow.R

class RecommendViewHolder(view: View, private val clickCallback: (Int) -> Unit) :
    RecyclerView.ViewHolder(view) {
    private val textView = view.findViewById<TextView>(R.id.text_view)

    init {
        val shadowRemover = ViewDecorator.newCornerFill(R.color.jike_background_gray)
            .setRadius(100f)
        shadowRemover.bind(itemView.findViewById(R.id.shadow))
        // Subscribed once per holder. The position is read at click time, so it follows rebinds,
        // and it is RecyclerView.NO_POSITION if the row has been removed.
        itemView.clicks().subscribe {
            clickCallback.invoke(adapterPosition)
        }
        TouchFeedback.attachTouchFeedback(itemView, ScaleTouchFeedback())
    }

    fun bindText(text: String) {
        textView.text = text
    }
}
