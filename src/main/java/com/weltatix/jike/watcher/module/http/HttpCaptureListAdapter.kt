/*
 * Binds each HttpCapture to an HttpCaptureViewHolder and opens the detail screen on tap. The
 * captured request is passed as a Parcelable under the "data" key that HttpCaptureDetailActivity
 * reads. List diffs match rows by id and rebind a row only when its status, duration or error
 * changes.
 */
package com.weltatix.jike.watcher.module.http

import android.content.Intent
import android.os.Parcelable
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.weltatix.jike.watcher.global.room.domain.httpcapture.HttpCapture
import com.weltatix.jike.watcher.module.base.DiffListAdapter

/**
 * The captured requests, newest first; a tap opens the capture's details.
 */
class HttpCaptureListAdapter : DiffListAdapter<RecyclerView.ViewHolder, HttpCapture>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return HttpCaptureViewHolder(parent)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // getHide() supplies the list that positions index into.
        val capture = getHide()[position]
        (holder as HttpCaptureViewHolder).bind(capture)
        holder.itemView.setOnClickListener {
            val context = it.context
            // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the view's context isn't an
            // Activity.
            context.startActivity(Intent(context, HttpCaptureDetailActivity::class.java)
                    .putExtra("data", capture as Parcelable)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }

    override fun areItemsTheSame(oldItem: HttpCapture, newItem: HttpCapture): Boolean {
        return oldItem.id == newItem.id
    }

    override fun areContentsTheSame(oldItem: HttpCapture, newItem: HttpCapture): Boolean {
        // Other fields, such as the bodies, are left out, so a change only there doesn't rebind
        // the row.
        return oldItem.statusCode == newItem.statusCode && oldItem.duration == newItem.duration
                && oldItem.error == newItem.error
    }
}
