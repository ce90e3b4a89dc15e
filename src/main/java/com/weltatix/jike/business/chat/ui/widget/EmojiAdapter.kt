/*
 * Shows emoji strings as square, centered text cells in a RecyclerView and reports a click on a
 * cell through onSelect with that cell's emoji. Each holder's view is a SquareTextView, which
 * makes its height equal to its measured width, so cell size follows the column width the layout
 * manager gives.
 */
package com.weltatix.jike.business.chat.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.weltatix.jike.core.click.view.DaTextView

class EmojiAdapter(
        private val emojis: List<String>,
        val onSelect: (String) -> Unit
) : RecyclerView.Adapter<EmojiAdapter.EmojiViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EmojiViewHolder {
        return EmojiViewHolder(parent.context)
    }

    override fun onBindViewHolder(holder: EmojiViewHolder, position: Int) {
        val emoji = emojis[position]
        holder.textView.text = emoji
        // Clicks anywhere on the cell's item view, not only on the glyph, call onSelect with the
        // emoji captured for this position at bind time.
        com.jakewharton.rxbinding2.view.RxView.clicks(holder.itemView)
                .subscribe { onSelect(emoji) }
    }

    override fun getItemCount(): Int {
        return emojis.size
    }


    class EmojiViewHolder : RecyclerView.ViewHolder {
        val textView
            get() = itemView as TextView

        /**
         * A text size of 28 is in sp, the default unit of setTextSize.
         */
        constructor(context: Context) : super(SquareTextView(context)) {
            textView.textSize = 28f
            textView.gravity = Gravity.CENTER
        }
    }

    class SquareTextView(
            context: Context,
            attrs: AttributeSet? = null,
            defStyleAttr: Int = 0
    ) : DaTextView(context, attrs, defStyleAttr) {

        /**
         * Uses only the size of the width spec for both sides and ignores the height spec and both
         * modes. For example, a 120px-wide spec gives a 120x120 cell.
         */
        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            val width = View.MeasureSpec.getSize(widthMeasureSpec)
            setMeasuredDimension(width, width)
        }
    }
}
