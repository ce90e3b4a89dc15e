/*
 * A list row that shows one text item, highlights the first "sid" field in it, and opens
 * SimpleDetailContentActivity with the row's displayed text when the row is tapped.
 */
package com.weltatix.jike.watcher.module.base

import android.content.Intent
import android.text.SpannableString
import android.text.Spanned
import android.text.style.BackgroundColorSpan
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jakewharton.rxbinding2.view.RxView
import io.belvinor.jellow.R
import io.belvinor.android.sdk.attr.color
import java.util.regex.Pattern

class SimpleItemHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
    LayoutInflater.from(parent.context).inflate(
        R.layout.list_simple_item, parent, false
    )
) {
    private val tvContent: TextView

    init {
        tvContent = itemView.findViewById<TextView>(R.id.tv_event)

        RxView.clicks(itemView)
            .doOnNext {
                val context = itemView.context
                // The text is read at click time, so the detail screen gets whatever bind last
                // set. NEW_TASK lets the start work from a context that is not an activity.
                context.startActivity(Intent(context, SimpleDetailContentActivity::class.java)
                    .putExtra("data", tvContent.text.toString())
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
            }
            .subscribe()

    }

    /**
     * Declared after the init block, but it is only used in bind, which runs after construction.
     */
    private val sidPattern = Pattern.compile("\"sid\":\"(.*?)\"")

    fun bind(item: String?) {
        val spannable = SpannableString(item ?: "")

        val matcher = sidPattern.matcher(spannable.toString())
        if (matcher.find()) {
            // 如果包含 Track sid
            val compare = matcher.group()
            val color = tvContent.context.color(R.color.red_ar30)
            val span = BackgroundColorSpan(color)
            // indexOf finds the first occurrence of the matched text, which is where the leftmost
            // match begins. In {"sid":"a1"} this highlights "sid":"a1" starting at index 1.
            val start = spannable.indexOf(compare)

            // 标红
            spannable.setSpan(
                span,
                start,
                start + compare.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        tvContent.text = spannable
    }
}
