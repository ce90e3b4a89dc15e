/*
 * Default user row holder that adds a mute indicator on top of the base binding.
 */
package com.weltatix.jike.business.user.ui

import io.belvinor.jellow.R

import android.view.View
import android.widget.ImageView
import androidx.core.view.setVisible
import butterknife.BindView
import com.weltatix.jike.core.scaffold.adapter.ItemList
import com.weltatix.jike.data.server.meta.user.User

open class UserViewHolder(itemView: View, host: ItemList<*>) : AbsUserViewHolder<User>(itemView, host) {

    @JvmField
    @BindView(R.id.iv_mute)
    var ivMute: ImageView? = null

    override fun onBind(previous: User?, item: User, position: Int) {
        super.onBind(previous, item, position)

        // handle mute
        if (item.ref == "MY_FOLLOWS") {
            ivMute?.let { it.setVisible(item.muting) }
        }
    }
}
