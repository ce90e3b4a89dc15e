/*
 * Binds one system notification row: title, content, timestamp, an optional picture and an
 * optional action button. The click handlers are set up once in bindViews and read the holder's
 * current data when a click happens, so they follow whichever item is bound later. onBind only
 * updates the views. A row click opens the notification url. An action click first tracks a
 * "system_guide" event with the button text and url, then opens the button url.
 */
package com.weltatix.jike.business.notification.ui.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import butterknife.BindView
import com.jakewharton.rxbinding2.view.RxView
import com.weltatix.jike.business.core.viewholder.ExposureViewHolder
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.contract.PageTrack
import com.weltatix.jike.core.scaffold.adapter.ItemList
import com.weltatix.jike.core.util.ViewUtils
import com.weltatix.jike.data.server.meta.type.notification.SystemNotification
import com.weltatix.jike.glide.request.RgGlideRequests
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.view.widget.GradualRelativeLayout
import com.weltatix.jike.widget.view.ViewDecorator
import io.belvinor.android.sdk.core.view.takeIfVisible
import io.belvinor.android.sdk.core.view.setVisibleOrGone
import io.belvinor.jellow.R

class SystemNotificationViewHolder(itemView: View, host: ItemList<*>) : ExposureViewHolder<SystemNotification>(itemView, host) {
    /**
     * Inflates list_item_system_notification into parent. The adapter uses this constructor.
     */
    constructor(parent: ViewGroup, host: ItemList<*>) : this(ViewUtils.inflate(R.layout.list_item_system_notification, parent), host)

    @BindView(R.id.tv_title)
    lateinit var tvTitle: TextView
    @BindView(R.id.tv_description)
    lateinit var tvDescription: TextView
    @BindView(R.id.tv_timestamp)
    lateinit var tvTimestamp: TextView
    @BindView(R.id.iv_image)
    lateinit var ivImage: ImageView
    @BindView(R.id.tv_action)
    lateinit var tvAction: TextView
    @BindView(R.id.lay_root)
    lateinit var layRoot: GradualRelativeLayout
    @BindView(R.id.divider)
    lateinit var divider: View

    override fun bindViews() {
        super.bindViews()
        // The fully rounded yellow fill is applied once per holder, not on every bind.
        ViewDecorator.newCornerFill(R.color.jike_yellow)
                .setRadiusFull()
                .bind(tvAction)

        // data is read at click time. Before any bind, or with null data, a click does nothing.
        RxView.clicks(itemView).subscribe {
            data?.let {
                Navigator.openUrl(itemView.context, it.url)
            }
        }

        RxView.clicks(tvAction).subscribe {
            data?.button?.let {
                // The event is tracked before navigating, so it is recorded even if the url cannot
                // be opened.
                val pageTrack = PageTrack.of("system_guide", ServiceHub.statService.getContextName(tvAction.context))
                        .addParam("content" to it.text)
                        .addParam("url" to it.url)
                ServiceHub.statService.track(pageTrack)

                Navigator.openUrl(tvAction.context, it.url)
            }
        }
    }

    override fun onBind(data: SystemNotification?, item: SystemNotification, position: Int) {
        // Both a null and an empty url put layRoot into its disabled state.
        if (item.url.isNullOrEmpty()) {
            layRoot.disable()
        } else {
            layRoot.enable()
        }

        // Hides the divider only on the first row, at position 0.
        divider.setVisibleOrGone {
            position > 0
        }
        tvTitle.text = item.title
        tvDescription.text = item.content
        tvTimestamp.text = item.createdAt.formatTime()
        ivImage.setVisibleOrGone {
            item.picUrl.isNullOrEmpty().not()
        }

        // Glide loads only when picUrl is non-null.
        item.picUrl?.let {
            RgGlideRequests.with(ivImage).load(it).into(ivImage)
        }

        // The button text is set only when takeIfVisible returns the view, which depends on
        // item.button being non-null.
        tvAction.takeIfVisible {
            item.button != null
        }?.let {
            it.text = item.button?.text
        }
    }
}
