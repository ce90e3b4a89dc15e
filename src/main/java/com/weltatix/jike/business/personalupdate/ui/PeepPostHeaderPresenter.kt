/*
 * Builds the peep-post header inside a given container. It inflates the layout, binds its views,
 * and wires the back, home and follow behaviour for one user.
 */
package com.weltatix.jike.business.personalupdate.ui

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import butterknife.BindView
import butterknife.ButterKnife
import com.weltatix.jike.core.util.ViewUtils
import com.weltatix.jike.data.server.meta.user.User
import com.weltatix.jike.ui.presenter.FollowPresenter
import com.weltatix.jike.view.widget.FollowButton
import io.belvinor.android.sdk.core.view.takeIfVisible
import io.belvinor.jellow.R

class PeepPostHeaderPresenter(
        container: ViewGroup,
        user: User,
        back: () -> Unit
) {

    @BindView(R.id.iv_back)
    lateinit var ivBack: View

    @BindView(R.id.tv_title)
    lateinit var tvScreenName: TextView

    @BindView(R.id.btn_follow)
    lateinit var btnFollow: FollowButton

    init {
        val context = container.context
        ViewUtils.inflateAttached(context, R.layout.header_peep_post, container)
        // Binding searches the container, so it must run after the header has been inflated into
        // it.
        ButterKnife.bind(this, container)

        ivBack.setOnClickListener(BackClickListener(back))
        ivBack.setOnLongClickListener(HomeLongClickListener(container))

        tvScreenName.text = user.screenName()
        // FollowPresenter is created only when takeIfVisible returns the button, which depends on
        // NotFollowingCheck. Viewing the current user therefore gets no follow wiring.
        btnFollow.takeIfVisible(gone = true, predicate = NotFollowingCheck(user))?.also {
            FollowPresenter(btnFollow, user)
        }
    }
}
