/*
 * Base holder for user-generated feed cards, shared by the answer, question, repost and
 * original-post holders. It binds the author header, the comment and copy actions, and the message
 * action bar. The style type sets the header margin and whether the divider shows, and it is also
 * passed to the action bar. Subclasses supply labels through getAuthorSuffix and getActionText,
 * and they bind their own content after calling this onBind.
 */
package com.weltatix.jike.business.feed.ui.card.post.viewholder

import com.weltatix.jike.business.feed.ui.card.showsDivider
import com.weltatix.jike.business.feed.ui.card.headerMarginDp
import android.view.View
import androidx.core.view.isVisible
import butterknife.BindView
import com.weltatix.jike.business.feed.interaction.FeedActions
import com.weltatix.jike.business.feed.ui.card.FeedCardViewHolder
import com.weltatix.jike.business.feed.ui.card.post.presenter.UgcAuthorPresenter
import com.weltatix.jike.core.scaffold.adapter.ItemList
import com.weltatix.jike.data.server.meta.type.message.UgcMessage
import com.weltatix.jike.global.StyleType
import com.weltatix.jike.view.widget.action.MessageActionLayout
import com.weltatix.jike.widget.view.ViewDecorator
import io.belvinor.android.sdk.attr.dip
import io.belvinor.android.sdk.core.view.updateMargin
import io.belvinor.jellow.R

abstract class UgcViewHolder<T : UgcMessage>(view: View, host: ItemList<*>, private val styleType: StyleType) : FeedCardViewHolder<T>(view, host) {

    @BindView(R.id.layUgcHeader)
    lateinit var layUgcHeader: View
    @JvmField
    @BindView(R.id.dividerLine)
    var dividerLine: View? = null
    @JvmField
    @BindView(R.id.layMessageAction)
    var layMessageAction: MessageActionLayout? = null
    @JvmField
    @BindView(R.id.layContent)
    var layContent: View? = null

    private lateinit var authorPresenter: UgcAuthorPresenter<T>

    override fun bindViews() {
        super.bindViews()
        // The lambda defers to getActionText, so a subclass override decides the label for each
        // message.
        authorPresenter = UgcAuthorPresenter(this, styleType) {
            getActionText(it)
        }

        // These settings depend only on the style, so they are applied once here rather than on
        // every bind.
        layUgcHeader.updateMargin(bottom = context2.dip(styleType.headerMarginDp))
        dividerLine?.isVisible = styleType.showsDivider()
        // Fills the item background with rounded corners of radius 12.
        ViewDecorator.newCornerFill(R.color.jike_item_dark_gray)
                .setRadius(12F)
                .bind(itemView)
    }


    override fun onBind(item: T?, newItem: T, position: Int) {
        super.onBind(item, newItem, position)
        authorPresenter.bind(newItem, getAuthorSuffix())
        FeedActions.openComment(this, styleType, newItem.recommendSubtitle())
        FeedActions.copyContent(this)

        layMessageAction?.bindMessage(newItem, styleType)
    }

    /**
     * Empty by default. The value is passed to the author presenter with each message.
     */
    open fun getAuthorSuffix(): String {
        return ""
    }

    open fun getActionText(message: T): String {
        return ""
    }
}
