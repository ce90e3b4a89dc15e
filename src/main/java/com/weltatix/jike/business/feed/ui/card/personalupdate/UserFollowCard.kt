/*
 * Renders a card for a personal update in which users followed other users. It casts each generic
 * PersonalUpdate that the PersonalUpdateReferViewHolder hooks receive to UserFollowPersonalUpdate
 * and hands it to the typed helpers below. The card shows up to two target users as rows, plus a
 * "view all" text that opens the full list when more usernames exist. Taps on the card or a row
 * open profiles or user lists and log click events. Exposure logs a view event carrying both the
 * acting usernames and the target usernames.
 */
package com.weltatix.jike.business.feed.ui.card.personalupdate

import android.view.View
import android.view.ViewGroup
import com.jakewharton.rxbinding2.view.clicks
import com.weltatix.jike.business.user.SingleUserSliceTextBuilder
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.contract.PageTrack
import com.weltatix.jike.core.scaffold.adapter.ItemList
import com.weltatix.jike.core.util.ViewUtils
import com.weltatix.jike.data.server.meta.type.personalupdate.PersonalUpdate
import com.weltatix.jike.data.server.meta.type.personalupdate.UserFollowPersonalUpdate
import com.weltatix.jike.data.server.meta.user.User
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.ui.image.AvatarLoader
import com.weltatix.jike.ui.image.ImageOptions
import io.belvinor.jellow.R
import kotlinx.android.synthetic.main.list_item_user_refer.view.*

class UserFollowCard(itemView: View, host: ItemList<*>) : PersonalUpdateReferViewHolder<PersonalUpdate>(itemView, host) {

    // Reads `data` when the tap happens, so one lambda instance serves whichever item is bound at
    // the time; it does nothing when no item is bound.
    private val viewAllAction: () -> Unit = {
        (data as UserFollowPersonalUpdate?)?.let {
            Navigator.openUserList(context2, "被关注的人", it.targetUsernames)
        }
    }

    override fun getUsers(item: PersonalUpdate): List<User> {
        return getUsers(item as UserFollowPersonalUpdate)
    }

    override fun createReferItem(parent: ViewGroup, item: PersonalUpdate, pos: Int): View {
        return createUserView(parent, item as UserFollowPersonalUpdate, pos)
    }

    override fun getUserNames(item: PersonalUpdate): List<String> {
        return getUsernamesOf(item as UserFollowPersonalUpdate)
    }

    // Caps the row count at two and returns 0 when nothing is bound, e.g. five target users give 2
    // rows.
    override fun getReferCount(): Int {
        val item = data as UserFollowPersonalUpdate?
        return if (item != null) item.targetUsers.size.coerceAtMost(2) else 0
    }

    override fun getReferText(): String? {
        val count = (data as UserFollowPersonalUpdate?)?.targetUsernames?.size
        // Compares the username count, not the user count, with the rows shown; e.g. 5 usernames
        // and 2 rows give "查看全部5人", while 2 usernames give null and no link text.
        if (count != null && count > getReferCount()) {
            return "查看全部" + count + "人"
        }
        return null
    }

    override fun getOnReferClick(): () -> Unit {
        return viewAllAction
    }

    override fun trackExposure(item: PersonalUpdate) {
        trackShow(item as UserFollowPersonalUpdate)
    }

    override fun getSummary(item: PersonalUpdate): String {
        return getActionTextOf(item as UserFollowPersonalUpdate)
    }

    override fun bindUpdate(ppu: PersonalUpdate) {
        handleClick(ppu as UserFollowPersonalUpdate)
    }

    protected fun handleClick(item: UserFollowPersonalUpdate) {
        val targetUsers = item.targetUsers
        val targetUsernames = item.targetUsernames
        // A profile opens only when both lists hold exactly one entry. More than one username
        // opens the list. Zero usernames, or one username without exactly one user, does nothing.
        if (targetUsernames.size == 1 && targetUsers.size == 1) {
            Navigator.openProfile(itemView.context, targetUsers.first())
            ServiceHub.statService.trackClickWithMap(targetUsers.first(), "view_user",
                mapOf(Pair("ref_id", item.users.joinToString { it.username }), Pair("type", "FOLLOWING_UPDATES"))
            )
            return
        }
        if (targetUsernames.size > 1) {
            Navigator.openUserList(itemView.context, "被关注的人", targetUsernames)
        }
    }

    fun trackShow(item: UserFollowPersonalUpdate) {
        // Runs the base exposure tracking first, then logs a view event whose ref and extra_id are
        // comma-joined actor and target usernames.
        super.trackExposure(item)
        ServiceHub.statService.trackViewArgs(
            PageTrack.FACTORY.of("notifications_personal_update_news",
                ServiceHub.statService.getContextName(context2)).addParams(mapOf(
                Pair("type", "follow_user"),
                Pair("ref", item.users.joinToString { it.username }),
                Pair("extra_id", item.targetUsers.joinToString { it.username })
            ))
        )
    }

    protected fun createUserView(parent: ViewGroup, item: UserFollowPersonalUpdate, pos: Int): View {
        // pos must index targetUsers; getReferCount keeps it below both two and the list size.
        val user = item.targetUsers[pos]
        val view = ViewUtils.inflate(R.layout.list_item_user_refer, parent)
        val options = ImageOptions.buildDefault()
        AvatarLoader.loadAvatar(user, view.ivUser, options)
        // The slice builder receives the text view itself, so it runs only once that view has been
        // laid out.
        view.tvUsername.runAfterLayout({
            val list = SingleUserSliceTextBuilder(user).toSliceTexts(view.tvUsername)
            view.tvUsername.setSlices(list)
        })
        val desc = user.briefIntro
        // An empty intro falls back to the follower count, e.g. "12人关注".
        view.tvSubtitle.text = if (desc.isEmpty()) "${user.statsCount.followedCount}人关注" else desc
        // Each row logs the same "view_user" click as the single-target case in handleClick,
        // tagged with the acting usernames.
        view.clicks().subscribe {
            Navigator.openProfile(context2, user)
            ServiceHub.statService.trackClickWithMap(user, "view_user",
                mapOf(Pair("ref_id", item.users.joinToString { it.username }), Pair("type", "FOLLOWING_UPDATES"))
            )
        }
        return view
    }

    protected fun getUsers(item: UserFollowPersonalUpdate): List<User> {
        return item.users
    }

    protected fun getUsernamesOf(item: UserFollowPersonalUpdate): List<String> {
        return item.usernames
    }

    // Returns the same text for every item.
    protected fun getActionTextOf(item: UserFollowPersonalUpdate): String {
        return "关注了"
    }

    companion object
}
