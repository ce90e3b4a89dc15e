/*
 * Extends the recommended-user card so that following a user inserts a related user directly after
 * that card. The inserted user is kept in the item's extraTag, and unfollowing later removes it
 * from the adapter again if it is still not followed.
 */
package com.weltatix.jike.business.feed.ui.horizontal.item

import android.view.View
import com.weltatix.jike.core.scaffold.adapter.ItemList
import com.weltatix.jike.data.server.meta.recommend.item.RecommendUserCard
import com.weltatix.jike.data.server.meta.type.TypeNeo
import com.weltatix.jike.data.server.meta.user.User
import com.weltatix.jike.model.api.UserApi

open class RecommendUserFollowViewHolder(
        v: View, host: ItemList<*>
) : RecommendUserCardViewHolder(v, host) {

    override fun onFollowChanged(selected: Boolean, item: TypeNeo) {
        super.onFollowChanged(selected, item)
        val adapter = adapterRaw
        if (selected) {
            val user = extractUser(item)
            // Usernames of every RecommendUserCard already listed are sent, without duplicates, as
            // one comma-separated string.
            UserApi.getRelatedUser(user, adapter.items.mapNotNull {
                (it as? RecommendUserCard)?.user?.username
            }.distinct().joinToString(","))
                    .subscribe { followerUser ->
                        item.extraTag = followerUser
                        // The result goes right after the followed item, for example at index 4
                        // when the item sits at index 3.
                        val position = adapter.items.indexOf(item)
                        adapter.insertItem(position + 1, followerUser)
                    }
        } else {
            (item.extraTag as? User)?.takeIf { !it.following }
                    ?.let { user ->
                        adapter.items.indexOf(user).takeIf { it >= 0 }
                                ?.let { adapter.removeItemAt(adapter.getItemSpan(it)) }
                        // Clears the tag on the removed user once the removal step has run.
                        user.extraTag = null
                    }
        }
    }

}
