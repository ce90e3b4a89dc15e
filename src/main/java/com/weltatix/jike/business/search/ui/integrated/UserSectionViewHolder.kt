/*
 * Fills a container with exactly four equal-weight slots. Each of the first four users in the item
 * gets an avatar and name cell, and any remaining slots are padded with fixed-width spaces.
 * Tapping a cell opens that user's profile and then calls onUserClicked, an empty hook that
 * subclasses can override.
 */
package com.weltatix.jike.business.search.ui.integrated

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Space
import android.widget.TextView
import butterknife.BindView
import com.jakewharton.rxbinding2.view.RxView
import com.weltatix.jike.business.core.viewholder.ExposureViewHolder
import com.weltatix.jike.core.scaffold.adapter.ItemList
import com.weltatix.jike.core.util.ResUtil
import com.weltatix.jike.core.util.ViewUtils
import com.weltatix.jike.data.server.meta.ListUser
import com.weltatix.jike.data.server.meta.user.User
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.helper.CountFormatter
import com.weltatix.jike.ui.image.AvatarLoader
import com.weltatix.jike.ui.image.ImageOptions
import io.belvinor.jellow.R
import kotlin.math.min

open class UserSectionViewHolder(itemView: View, host: ItemList<*>) : ExposureViewHolder<ListUser>(itemView, host) {

    @BindView(R.id.lay_container)
    lateinit var layContainer: ViewGroup

    override fun onBind(user: ListUser?, item: ListUser, position: Int) {
        // Returning early when item equals user skips the rebuild and keeps the cells already in
        // the container.
        if (item == user) {
            return
        }
        // Clearing first is needed because every bind adds four new children, so without it rows
        // would pile up.
        layContainer.removeAllViews()
        // For example, three users give three cells and one space, while six users show only the
        // first four.
        val count = min(item.items.size, 4)
        (0 until 4)
                .forEach {
                    // 不足4个展示占位的Space
                    if (it < count) {
                        val cell = ViewUtils.inflate(R.layout.list_item_search_user, layContainer)
                        layContainer.addView(cell)
                        // The cast requires layContainer to be a LinearLayout.
                        val lp = cell.layoutParams as LinearLayout.LayoutParams
                        // Only the outer edges lose their margin. Index 3 is reached only with
                        // four users, so with fewer users the last cell keeps its right margin.
                        when (it) {
                            0 -> lp.leftMargin = 0
                            3 -> lp.rightMargin = 0
                            else -> {
                            }
                        }
                        lp.weight = 1f
                        val member = item.items[it]
                        val ivAvatar: ImageView = cell.findViewById(R.id.iv_avatar)
                        val tvName: TextView = cell.findViewById(R.id.tv_name)
                        val opt = ImageOptions.builder().setBackgroundColor(R.color.transparent).build()
                        AvatarLoader.loadAvatar(member, ivAvatar, opt)
                        tvName.text = CountFormatter.ellipsize(member.screenName(), 10, 10)
                        RxView.clicks(cell)
                                .subscribe({
                                    Navigator.openProfile(itemView.context, member)
                                    onUserClicked(member)
                                })
                    } else {
                        //补齐空
                        val space = Space(itemView.context)
                        layContainer.addView(space)
                        // addView gave the Space the container's default params, which are edited
                        // here in place.
                        val lp = space.layoutParams as LinearLayout.LayoutParams
                        lp.weight = 1f
                        lp.width = ResUtil.getDimensionPixelSize(R.dimen.search_integrated_user_width)
                    }
                }

    }

    protected open fun onUserClicked(user: User) {

    }
}
