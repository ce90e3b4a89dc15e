/*
 * Binds one merged mention notification row. It shows the names of at most two users as slice
 * text, then an action description, up to three avatars, a "more" icon when the total mention
 * count is larger than the avatar slots, a formatted time, and a click that opens the notification
 * link. The divider is hidden on the last row when no load-more footer follows. When the
 * notification has no users, binding stops right after the divider is set.
 */
package com.weltatix.jike.business.notification.ui.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import butterknife.BindView
import butterknife.BindViews
import com.jakewharton.rxbinding2.view.RxView
import com.weltatix.jike.business.core.viewholder.ExposureViewHolder
import com.weltatix.jike.business.user.UserSliceTextBuilder
import com.weltatix.jike.core.scaffold.adapter.ItemList
import com.weltatix.jike.data.server.meta.type.notification.Notification
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.ui.image.AvatarLoader
import com.weltatix.jike.widget.view.slicetext.SliceTextView
import com.weltatix.jike.widget.view.slicetext.TextSlice
import io.belvinor.android.sdk.attr.color
import io.belvinor.jellow.R

class MergedMentionsNotificationViewHolder(itemView: View, host: ItemList<*>) : ExposureViewHolder<Notification>(itemView, host) {

    @BindViews(R.id.iv_avatar_1, R.id.iv_avatar_2, R.id.iv_avatar_3)
    lateinit var ivAvatars: List<ImageView>
    @BindView(R.id.iv_more)
    lateinit var ivMore: ImageView
    @BindView(R.id.stv_username)
    lateinit var stvUsername: SliceTextView
    @BindView(R.id.tv_time)
    lateinit var tvTime: TextView
    @BindView(R.id.divider_line)
    lateinit var dividerLine: View

    override fun onBind(data: Notification?, item: Notification, position: Int) {
        // For example, with 10 items and no load-more footer, position 9 is the bottom, so its
        // divider is GONE.
        val isBottom = position == adapterRaw.items.size - 1 && !adapterRaw.shouldShowLoadMore()
        dividerLine.visibility = if (isBottom) View.GONE else View.VISIBLE
        if (item.actionItem.users.isEmpty()) {
            return
        }

        val totalMentionCount = item.actionItem.usersCount
        val mentionUsers = item.actionItem.users
        // usersCount is the total, which can be larger than the users list. With 5 it becomes
        // "等5人" plus actionString; with 2 or fewer it is actionString alone.
        val numberRaw = if (totalMentionCount > 2) "等$totalMentionCount" + "人${item.actionString}" else item.actionString

        // 最多只展示2个用户
        val existOuterSlices = mutableListOf<TextSlice>()
        // The min keeps subList in range. A single user gives subList(0, 1).
        item.actionItem.users.subList(0, Math.min(item.actionItem.users.size, 2)).let { mentionUserList ->
            //  用户名
            val textColor = itemView.context.color(R.color.jike_text_dark_gray)
            // The name slices are collected first so the description slice can be appended after
            // them.
            UserSliceTextBuilder(mentionUserList, textColor)
                    .toSliceTexts(stvUsername)
                    .also { existOuterSlices.addAll(it) }
        }

        //  描述
        TextSlice(" $numberRaw").let {
            // The leading space in the slice text separates the description from the last name.
            existOuterSlices.add(it)
        }
        stvUsername.setSlices(existOuterSlices)

        //  头像
        ivAvatars.forEachIndexed { idx, iv ->
            mentionUsers.getOrNull(idx).let { userOfUrl ->
                iv.visibility = if (userOfUrl != null) View.VISIBLE else View.GONE
                // The !! cannot fail, because takeIf only passes when userOfUrl is non-null.
                iv.takeIf { userOfUrl != null }?.let {
                    AvatarLoader.loadAvatar(userOfUrl!!, it)
                }
            }
        }
        // Compares the total count with the 3 avatar slots. For example, usersCount 4 shows ivMore
        // even if the list holds only 3 users.
        ivMore.visibility = if (totalMentionCount > ivAvatars.size) View.VISIBLE else View.GONE

        //  时间
        tvTime.text = item.updatedAt.formatTime()

        //  点击跳转到该 notification 的链接
        RxView.clicks(itemView).subscribe {
            Navigator.openUrl(itemView.context, item.linkUrl)
        }
    }
}
