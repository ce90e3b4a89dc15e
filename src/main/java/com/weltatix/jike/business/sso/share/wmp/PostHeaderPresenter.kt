/*
 * Fills a post header with a user's avatar and screen name inside a supplied view. ButterKnife
 * binds the views in the constructor. bindScreenName sets the text directly. createLoaders returns
 * one deferred avatar load that, when it runs, passes its completion callback to AvatarLoader
 * through the built image options.
 */
package com.weltatix.jike.business.sso.share.wmp

import io.belvinor.jellow.R

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import butterknife.BindView
import butterknife.ButterKnife
import com.weltatix.jike.data.server.meta.user.User
import com.weltatix.jike.ui.image.AvatarLoader
import com.weltatix.jike.ui.image.ImageOptions as AvatarOption

class PostHeaderPresenter(view: View, private val user: User) {

    @BindView(R.id.iv_avatar)
    lateinit var ivAvatar: ImageView
    @BindView(R.id.tv_screen_name)
    lateinit var tvScreenName: TextView

    init {
        ButterKnife.bind(this, view)
    }

    fun bindScreenName() {
        tvScreenName.text = user.screenName()
    }

    fun createLoaders(): List<((() -> Unit) -> Unit)> {
        return listOf({ it ->
            val opt = AvatarOption.newBuilder()
                    .showPlaceholder(false)
                    .enabled(false)
                    .callback(it)
                    .build()
            AvatarLoader.loadAvatar(user, ivAvatar, opt)
        })
    }
}
