/*
 * Binds the title row of a comment list and coordinates its order TextView with the hosting
 * CommentDetailActivity. At creation, tvOrder is passed to the activity through attachOrderView.
 * On each bind, and on each CommentEvents received while the row is exposed, a visible tvOrder is
 * passed back through detachOrderView. EventBus registration lasts from startExposure to
 * stopExposure, so only exposed rows receive events.
 */
package com.weltatix.jike.business.comment.ui

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.weltatix.jike.business.comment.domain.CommentTitle
import com.weltatix.jike.business.comment.model.CommentEvents
import com.weltatix.jike.core.scaffold.adapter.ItemList
import com.weltatix.jike.core.util.ContextUtils
import com.weltatix.jike.data.server.meta.type.message.Comment
import com.weltatix.jike.global.bus.EventBusHelper
import com.weltatix.jike.widget.view.ViewDecorator
import io.belvinor.android.sdk.core.view.setVisibleOrGone
import io.belvinor.jellow.R
import org.greenrobot.eventbus.Subscribe

class CommentTitleViewHolder(itemView: View, host: ItemList<*>) : BaseCommentViewHolder(itemView, host) {
    private val tvTitle = itemView.findViewById<TextView>(R.id.tv_comments_title)
    private val tvOrder = itemView.findViewById<TextView>(R.id.tv_order)
    private val layCommentsTitle = itemView.findViewById<ViewGroup>(R.id.lay_comments_title)

    /**
     * When the context does not unwrap to a CommentDetailActivity, the as? cast yields null and
     * nothing is attached.
     */
    init {
        (ContextUtils.unwrapContext(itemView.context) as? CommentDetailActivity)?.attachOrderView(tvOrder)
    }

    override fun onBind(preMessage: Comment?, item: Comment, position: Int) {
        // Rows whose item is not a CommentTitle are left unbound.
        if (item !is CommentTitle) return
        tvTitle.text = item.title
        // Must run before updateOrderVisibility, which reads the visibility set here.
        tvOrder.setVisibleOrGone { item.enableOrder }

        updateOrderVisibility()

        ViewDecorator.newCornerFill(R.color.jike_item_dark_gray)
                .setRadius(12f)
                .setCornerFlags(3)
                .bind(layCommentsTitle)
    }

    private fun updateOrderVisibility() {
        if (tvOrder.visibility == View.VISIBLE) {
            (ContextUtils.unwrapContext(itemView.context) as? CommentDetailActivity)?.detachOrderView(tvOrder)
        }
    }

    override fun startExposure() {
        super.startExposure()
        EventBusHelper.register(this)
    }

    override fun stopExposure() {
        super.stopExposure()
        EventBusHelper.unregister(this)
    }

    /**
     * Any CommentEvents runs the same visibility check as a bind.
     */
    @Subscribe
    fun onEvent(event: CommentEvents) {
        updateOrderVisibility()
    }
}
