package com.weltatix.jike.business.user.ui

import android.view.View
import android.widget.ImageView
import androidx.core.view.x
import butterknife.BindView
import com.weltatix.jike.core.scaffold.adapter.ItemList
import com.weltatix.jike.data.server.meta.user.User

open class UserViewHolder(itemView: View, host: ItemList<*>) : AbsUserViewHolder<User>(itemView, host) {

    @JvmField
    @BindView
    var ivMute: ImageView? = null

    override fun onBind(previous: User?, item: User, position: Int) {
        super.onBind(previous, item, position)

        // handle mute
        if (item.ref == "MY_FOLLOWS") {
            // The mute icon is updated only for rows whose ref is MY_FOLLOWS; other rows leave it
            // as it was.
            ivMute?.let { x.a(it, item.muting) }
        }
    }
}
