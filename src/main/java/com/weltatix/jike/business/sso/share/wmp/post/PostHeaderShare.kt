package com.weltatix.jike.business.sso.share.wmp.post

import androidx.annotation.LayoutRes

import com.weltatix.jike.business.sso.share.wmp.MessageCard
import com.weltatix.jike.business.sso.share.wmp.PostHeaderPresenter
import com.weltatix.jike.data.server.meta.type.message.UserMessage

/**
 * Cards built on this base always get the post author's header; subclasses add their own
 * presenters on top.
 */
abstract class PostHeaderShare(post: UserMessage, @LayoutRes layoutResId: Int) :
    MessageCard(post, layoutResId) {

    private val headerPresenter: PostHeaderPresenter

    init {
        headerPresenter = PostHeaderPresenter(container, post.user)
    }

    /**
     * Subclasses that override this must call super, or the screen name is never bound.
     */
    override fun onBind() {
        headerPresenter.bindScreenName()
    }

    /**
     * Subclasses append to this list rather than replace it, so the header images still load.
     */
    override fun getBlocks(): List<(() -> Unit) -> Unit> {
        return headerPresenter.createLoaders()
    }

}
