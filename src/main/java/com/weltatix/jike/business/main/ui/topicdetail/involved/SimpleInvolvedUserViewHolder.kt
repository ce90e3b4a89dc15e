/*
 * Extends the generic user row for people involved in a topic. It adds a follow button, an
 * activity-summary line and a gradual layout. onBind sets the bio's line limits before the
 * superclass fills the row. It then shows or hides the summary, attaches a new FollowPresenter to
 * the button, and flattens newlines in the bio. Tapping the button while already following is
 * forwarded to the card's own click.
 */
package com.weltatix.jike.business.main.ui.topicdetail.involved

import android.text.TextUtils
import android.view.View
import android.widget.TextView
import butterknife.BindView
import com.weltatix.jike.business.user.ui.UserViewHolder
import com.weltatix.jike.core.scaffold.adapter.ItemList
import com.weltatix.jike.data.server.meta.user.User
import com.weltatix.jike.global.UserManager
import com.weltatix.jike.ui.presenter.FollowPresenter
import com.weltatix.jike.view.widget.GradualLinearLayout
import io.belvinor.android.sdk.core.view.setVisibleOrGone
import io.belvinor.jellow.R

class SimpleInvolvedUserViewHolder(itemView: View, viewHolderHost: ItemList<*>)
    : UserViewHolder(itemView, viewHolderHost) {

    @BindView(R.id.btn_involved_follow)
    lateinit var btnInvolvedFollow: InvolvedUserFollowView

    @BindView(R.id.lay_involved_user)
    lateinit var layInvolvedUser: GradualLinearLayout

    @BindView(R.id.tv_achievement)
    lateinit var tvAchievement: TextView

    override fun bindViews() {
        super.bindViews()
        // 已关注时，点击按钮等同于点击整张卡片
        btnInvolvedFollow.followedAction = {
            itemView.performClick()
        }
        layInvolvedUser.enable()
    }

    override fun onBind(oldItem: User?, item: User, position: Int) {
        // Line limits are applied before super.onBind sets the row's content.
        this.applyBioLines(item)
        super.onBind(oldItem, item, position)
        // Visibility depends on emptiness, but the text is assigned either way, so a null summary
        // clears any old text.
        tvAchievement.setVisibleOrGone { !TextUtils.isEmpty(item.topicActivitySummary) }
        tvAchievement.text = item.topicActivitySummary

        // Your own row has no button. Other users get a fresh FollowPresenter on every bind, with
        // confirmUnfollow cleared.
        if (!UserManager.getInstance().isCurrentUser(item)) {
            btnInvolvedFollow.visibility = View.VISIBLE
            FollowPresenter(btnInvolvedFollow, item, false).confirmUnfollow = false
        } else {
            btnInvolvedFollow.visibility = View.GONE
        }
        // 替换换行符为空格
        tvBio?.let {
            // This runs after super.onBind, so it rewrites the final bio text. For example, "a\nb"
            // becomes "a b".
            it.text = it.text.toString().replace("\n", " ")
        }
    }

    /**
     * The bio is held to one line when there is no summary. When a summary is shown it may wrap to
     * two lines.
     */
    private fun applyBioLines(user: User) {
        tvBio?.let {
            if (TextUtils.isEmpty(user.topicActivitySummary)) {
                it.setSingleLine()
            } else {
                it.isSingleLine = false
                it.maxLines = 2
            }
        }
    }

    /**
     * The margin is zero for every position, whatever the base class would use.
     */
    override fun getCustomMargin(position: Int): Int {
        return 0
    }
}
