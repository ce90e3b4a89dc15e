/*
 * Binds one greeting row: the user's avatar and a sentence with the greet count. Tapping the row
 * opens a chat with that user. The wording depends on whether the greeting's user is the current
 * user.
 */
package com.weltatix.jike.business.setting.ui

import android.view.View
import android.widget.ImageView
import butterknife.BindView
import com.jakewharton.rxbinding2.view.clicks
import com.weltatix.jike.business.core.viewholder.ExposureViewHolder
import com.weltatix.jike.core.scaffold.adapter.ItemList
import com.weltatix.jike.data.server.meta.personal.AvatarGreet
import com.weltatix.jike.business.chat.message.ChatNavigator
import com.weltatix.jike.global.UserManager
import com.weltatix.jike.helper.bindLifecycle
import com.weltatix.jike.ui.image.AvatarLoader
import com.weltatix.jike.widget.view.slicetext.SliceTextView
import com.weltatix.jike.widget.view.slicetext.TextSlice
import com.weltatix.jike.widget.view.slicetext.span.ColorClickSpan
import io.belvinor.android.sdk.attr.color
import io.belvinor.jellow.R

class AvatarGreetViewHolder(itemView: View, host: ItemList<*>) : ExposureViewHolder<AvatarGreet>(itemView, host) {

    @BindView(R.id.iv_avatar)
    lateinit var ivAvatar: ImageView
    @BindView(R.id.tv_content)
    lateinit var tvContent: SliceTextView

    override fun bindViews() {
        super.bindViews()

        // The click stream is tied to the item view's lifecycle, and a tap when the bound item has
        // no user does nothing.
        itemView.clicks()
                .bindLifecycle(itemView)
                .subscribe {
                    data.user?.let { ChatNavigator.openUserChat(context2, it) }
                }
    }

    /**
     * Despite its name, item is the previous item; newItem is the one being bound.
     */
    override fun onBind(item: AvatarGreet?, newItem: AvatarGreet, position: Int) {
        AvatarLoader.loadAvatar(newItem.user, ivAvatar)

        val slices = mutableListOf<TextSlice>()
        // The current-user check comes first. For example, a count of 3 on one's own greeting
        // yields one plain slice, while another user yields a name slice and a count slice, both
        // with the dark gray click span.
        if (UserManager.getInstance().isCurrentUser(newItem.user)) {
            slices += TextSlice("你今天弹了自己 ${newItem.count} 次")
        } else if (newItem.user != null) {
            val color = context2.color(R.color.jike_text_dark_gray)
            slices += TextSlice(newItem.user!!.screenName(), ColorClickSpan(color))
            slices += TextSlice(" 今天弹了你 ${newItem.count} 次", ColorClickSpan(color), false)
        }
        // When there is no user and the user is not the current user, the list stays empty and
        // that empty list is set.
        tvContent.setSlices(slices)
    }
}
