/*
 * Row for a group chat member that, when tapped, ends the hosting activity with RESULT_OK and the
 * bound user under "data". The same holder also serves as the "@all" header through
 * setupAllMembersItem, and it hides its divider on the first row.
 */
package com.weltatix.jike.business.search.ui.startpage.mention

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import butterknife.BindView
import com.jakewharton.rxbinding2.view.clicks
import com.weltatix.jike.business.user.ui.UserViewHolder
import com.weltatix.jike.core.scaffold.adapter.ItemList
import com.weltatix.jike.core.util.ContextUtils
import com.weltatix.jike.data.server.meta.user.User
import com.weltatix.jike.ui.image.ImageOptions
import io.belvinor.android.sdk.attr.dip
import io.belvinor.jellow.R

class GroupChatUserMentionViewHolder(view: View, host: ItemList<*>) : UserViewHolder(view, host) {

    @BindView(R.id.divider)
    lateinit var divider: View

    override fun bindViews() {
        super.bindViews()
        itemView.clicks().subscribe {
            data?.let {
                val activity = ContextUtils.getActivity(context2)
                activity.setResult(Activity.RESULT_OK, Intent().putExtra("data", it))
                activity.finish()
            }
        }
    }

    fun setupAllMembersItem() {
        // The header row installs its own click handler here, then binds AllMembersUser as data so
        // a tap returns it.
        bindViews()
        data = AllMembersUser
        tvUsername.text = AllMembersUser.screenName()
        ivAvatar.setImageResource(R.drawable.ic_chat_at)
        // Casts the inflated row's params to margin params and sets 8dp top and bottom margins;
        // for example, 8dp becomes 24px at density 3.
        itemView.layoutParams = (itemView.layoutParams as ViewGroup.MarginLayoutParams).apply {
            topMargin = context2.dip(8)
            bottomMargin = context2.dip(8)
        }
    }

    override fun onBind(user: User?, item: User, position: Int) {
        super.onBind(user, item, position)
        divider.visibility = if (position != 0) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    override fun configAvatar(option: ImageOptions) {
        option.apply {
            showDivider = false
        }
    }
}
