/*
 * Banner section item with a close button and rounded image corners. Clicks on the gradient layer
 * open the banner. Closing asks for confirmation, then calls the onDismissed hook, removes the
 * item from the adapter and reports the dismissal to the server.
 */
package com.weltatix.jike.business.banner.ui

import android.view.View
import butterknife.BindView
import com.jakewharton.rxbinding2.view.RxView
import com.weltatix.jike.core.scaffold.adapter.ItemList
import com.weltatix.jike.data.server.meta.type.banner.Banner
import com.weltatix.jike.glide.request.RgGlideRequests
import com.weltatix.jike.helper.DialogUtil
import com.weltatix.jike.model.api.FeedApi
import com.weltatix.jike.widget.transform.RoundedCornerTransform
import io.belvinor.android.sdk.attr.dip
import io.belvinor.jellow.R

open class BannerSectionItemViewHolder(itemView: View, host: ItemList<*>)
    : BannerViewHolder(itemView, host) {

    override val clickTarget: View
        get() = this.layGradual

    @BindView(R.id.iv_close)
    lateinit var ivClose: View

    @BindView(R.id.lay_gradual)
    lateinit var layGradual: View

    override fun bindViews() {
        super.bindViews()

        // Taps that arrive before any data is bound are filtered out, so the confirm callback can
        // read position and data.
        RxView.clicks(this.ivClose)
            .filter { this.hasData() }
            .subscribe {
                DialogUtil.showConfirmDialog(this.itemView.context,
                    "关闭后将不再看到此活动", "确认") {
                        // The hook runs before removal, while position and data still refer to
                        // this banner.
                        this.onDismissed()
                        val position = this.position
                        this.adapterRaw.removeItemAt(position)
                        val banner = data
                        // The dismissal request is fired without waiting for it, and the list
                        // update does not depend on its result.
                        FeedApi.dismissItem(banner).subscribe()
                    }
            }
    }

    /**
     * Does not call super, so this replaces the base image load. The close button is made visible
     * again on every bind, because holders are reused.
     */
    override fun bindBanner(banner: Banner) {
        ivClose.visibility = View.VISIBLE
        RgGlideRequests.with(this.ivBanner)
            .load(banner.picture.picUrl)
            .transform(RoundedCornerTransform(this.ivBanner.context, this.context2.dip(8).toFloat()))
            .placeholder(R.color.image_placeholder)
            .intoImageView(this.ivBanner)
    }

    /**
     * Does nothing by default; subclasses override it to react before the item is removed.
     */
    open fun onDismissed() {}
}
