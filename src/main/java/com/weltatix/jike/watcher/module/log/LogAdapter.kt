package com.weltatix.jike.watcher.module.log

import android.content.Intent
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jakewharton.rxbinding2.view.RxView
import com.weltatix.jike.core.util.DateFormatUtils
import com.weltatix.jike.core.util.ViewUtils
import io.belvinor.jellow.R
import com.weltatix.jike.watcher.global.room.domain.LogEntity
import com.weltatix.jike.watcher.global.room.domain.toLabelAndColor
import com.weltatix.jike.watcher.module.base.DiffListAdapter
import com.weltatix.jike.watcher.module.base.SimpleDetailContentActivity
import io.belvinor.android.sdk.attr.color

/**
 * Shows LogEntity rows; diffing between submitted lists is keyed on each entry's id.
 */
class LogAdapter : DiffListAdapter<RecyclerView.ViewHolder, LogEntity>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createLogHolder(parent, viewType)
    }

    fun createLogHolder(parent: ViewGroup, viewType: Int): LogViewHolder {
        return LogViewHolder(parent)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindLogHolder(holder as LogViewHolder, position)
    }

    fun bindLogHolder(holder: LogViewHolder, position: Int) {
        // Rows are read from getHide() by adapter position, so it must hold the list the diff
        // produced.
        holder.bindLog(getHide()[position])
    }

    override fun areItemsTheSame(oldItem: LogEntity, newItem: LogEntity): Boolean {
        return oldItem.id == newItem.id
    }

    override fun areContentsTheSame(oldItem: LogEntity, newItem: LogEntity): Boolean {
        // Contents count as equal whenever the ids match, the same test as areItemsTheSame.
        return oldItem.id == newItem.id
    }

    class LogViewHolder(parent: ViewGroup)
        : RecyclerView.ViewHolder(ViewUtils.inflate(R.layout.list_log_item, parent)) {

        fun bindLog(log: LogEntity) {
            // The four views are looked up again on every bind rather than kept on the holder.
            val tvTime: TextView = itemView.findViewById(R.id.tv_time)
            val tvTag: TextView = itemView.findViewById(R.id.tv_tag)
            val tvContent: TextView = itemView.findViewById(R.id.tv_content)
            val tvPriority: TextView = itemView.findViewById(R.id.tv_priority)

            tvTime.text = DateFormatUtils.formatPattern(log.ts, "HH:mm:ss")
            tvTag.text = log.tag
            // Errors take precedence over the plain message
            val content = log.error ?: log.message
            tvContent.text = content
            // The one label and colour pair tints both the priority text and the content text, so
            // a row's message takes its level's colour.
            val (level, color) = log.toLabelAndColor()
            tvPriority.text = level
            tvPriority.setTextColor(itemView.context.color(color))
            tvContent.setTextColor(itemView.context.color(color))

            // A click subscription is made on each bind. A click opens the detail screen with the
            // shown text, error or message, under the "data" extra. FLAG_ACTIVITY_NEW_TASK lets
            // the start succeed even when the item context is not an activity.
            RxView.clicks(itemView)
                    .subscribe {
                        itemView.context.startActivity(Intent(itemView.context, SimpleDetailContentActivity::class.java)
                                .putExtra("data", content)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                    }
        }
    }
}
