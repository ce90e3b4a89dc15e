/*
 * Shows a large tip card with a bulletin's picture, content and an action button. bindViews wires
 * the button listener once per holder. onBind refreshes the views for each bound item. The click
 * handler reads the holder's current data when the click arrives.
 */
package com.weltatix.jike.business.feed.ui.bulletin

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import butterknife.BindView
import com.jakewharton.rxbinding2.internal.AnyToUnit
import com.jakewharton.rxbinding2.view.RxView
import com.weltatix.jike.business.feed.ui.card.FeedCardViewHolder
import com.weltatix.jike.core.scaffold.adapter.ItemList
import com.weltatix.jike.data.server.meta.type.Bulletin
import com.weltatix.jike.glide.request.RgGlideRequests
import com.weltatix.jike.helper.mapNonNull
import com.weltatix.jike.widget.view.ViewDecorator
import io.belvinor.jellow.R

class TipCardLargeViewHolder(view: View, host: ItemList<*>) : FeedCardViewHolder<Bulletin>(view, host) {

    @BindView(R.id.iv_pic)
    lateinit var ivPic: ImageView
    @BindView(R.id.tv_button)
    lateinit var tvButton: TextView
    @BindView(R.id.tv_content)
    lateinit var tvContent: TextView

    override fun bindViews() {
        super.bindViews()
        ViewDecorator.newCornerFill(R.color.jike_blue).bind(tvButton)

        // mapNonNull drops clicks while no item is bound. Dismissal runs before the link opens,
        // and it removes the card only when the button is set to dismiss on click.
        RxView.clicks(tvButton).map(AnyToUnit).mapNonNull { data }.subscribe {
            BulletinActions.dismissBulletin(this, it)
            BulletinActions.clickBulletin(this, it)
        }
    }

    override fun onBind(oldItem: Bulletin?, item: Bulletin, index: Int) {
        super.onBind(oldItem, item, index)
        RgGlideRequests.with(ivPic)
                .load(item.picture.preferMiddleUrl())
                .override(item.picture.width, item.picture.height)
                .placeholderResId(R.color.image_placeholder)
                .into(ivPic)

        tvContent.text = item.content
        // The button text is replaced only when it is non-empty. An empty or missing label leaves
        // the text from the layout or from a previously bound item.
        item.button?.let {
            if (it.text?.isNotEmpty() == true) {
                tvButton.text = item.button.text
            }
        }
    }
}
