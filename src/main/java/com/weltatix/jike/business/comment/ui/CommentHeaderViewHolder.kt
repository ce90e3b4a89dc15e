/*
 * Binds the header comment card shown above a comment list, adding a rounded dark background, a
 * "view source" link and a placeholder for deleted comments to the regular comment row. bindViews
 * wires the link once, then onBind switches between the placeholder and the normal binding by the
 * comment's validity.
 */
package com.weltatix.jike.business.comment.ui

import android.view.View
import android.widget.TextView
import butterknife.BindView
import com.jakewharton.rxbinding2.internal.AnyToUnit
import com.jakewharton.rxbinding2.view.RxView
import com.weltatix.jike.core.scaffold.adapter.ItemList
import com.weltatix.jike.data.server.meta.type.message.Comment
import com.weltatix.jike.helper.mapNonNull
import com.weltatix.jike.widget.view.ViewDecorator
import io.belvinor.android.sdk.core.view.takeIfVisible
import io.belvinor.jellow.R

abstract class CommentHeaderViewHolder(itemView: View, host: ItemList<*>) : CommentViewHolder(itemView,
        host) {

    @BindView(R.id.tv_view_source_msg)
    lateinit var tvViewSourceMsg: TextView
    @BindView(R.id.tv_invalid)
    lateinit var tvInvalid: TextView
    @BindView(R.id.gradual_mask)
    lateinit var gradualMask: View

    override fun bindViews() {
        super.bindViews()
        // shouldHideSource is read only here, at view setup, so a subclass should return a fixed
        // answer; when hidden, no click stream is created.
        if (shouldHideSource()) {
            tvViewSourceMsg.visibility = View.GONE
        } else {
            RxView.clicks(tvViewSourceMsg)
                    .map(AnyToUnit)
                    .mapNonNull { data }
                    .subscribe { onViewSourceClick(it) }
        }
        ViewDecorator.newCornerFill(R.color.jike_item_dark_gray)
                .setRadius(12f)
                .bind(itemView)
    }

    override fun onBind(previous: Comment?, item: Comment, position: Int) {
        // Invalid items show only their text and skip super.onBind, so the base binding never runs
        // for them.
        tvInvalid.takeIfVisible { !item.isValid }?.let {
            // is deleted
            it.text = item.textContent
        }
        gradualMask.takeIfVisible { item.isValid }?.let {
            super.onBind(previous, item, position)
            // Any unlisted target type falls back to the generic post label.
            tvViewSourceMsg.text = when (item.targetType) {
                "OFFICIAL_MESSAGE" -> "查看原消息"
                "STORY" -> "查看原日记"
                "ANSWER" -> "查看原回答"
                else -> "查看原动态"
            }
        }
    }

    protected open fun shouldHideSource() = false

    protected open fun onViewSourceClick(comment: Comment) {

    }
}
