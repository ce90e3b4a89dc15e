/*
 * Shows an embedded bottom sheet of comments for whatever CommentOwner supplies the id/type pair,
 * hints and flags. Construction runs initView, which builds on the base layout: it creates a list
 * presenter, a list view and an input presenter, all of which page through requestComments. It
 * then triggers the first refresh and expands the panel. Subclasses supply the titles and what
 * happens when a comment is opened. Publishing and permission checks go to MessageApi, like
 * changes go back to the owner, and setDeletable and release drive the input presenter's draft
 * store.
 */
package com.weltatix.jike.business.comment.ui.embedded

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import com.weltatix.jike.business.comment.ui.embedded.action.EmbeddedAction
import com.weltatix.jike.business.comment.ui.presenter.CommentFloatingHeaderPresenter
import com.weltatix.jike.business.comment.ui.presenter.CommentInputPresenter
import com.weltatix.jike.business.comment.ui.presenter.CommentListPresenter
import com.weltatix.jike.business.personalupdate.domain.SendingPicture
import com.weltatix.jike.core.util.RxUtil
import com.weltatix.jike.data.server.meta.type.message.Comment
import com.weltatix.jike.data.server.response.comment.CommentListResponse
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.model.api.MessageApi
import com.weltatix.jike.network.RequestParams
import io.reactivex.Observable

abstract class BottomCommentPopup(
    peekHeight: Int,
    container: FrameLayout,
    private val owner: CommentOwner
) : BottomCommentPopupBase(peekHeight, container, owner.commentEnabled) {

    /**
     * This is declared above the init block because Kotlin runs property initialisers and init
     * blocks in source order. The null is assigned before initView stores the owner's action here,
     * so moving this line below init would wipe that action.
     */
    private var disposable: EmbeddedAction? = null

    /**
     * initView runs from the constructor, so subclass fields are not yet set when it executes;
     * titles and onCommentClicked must not rely on them.
     */
    init {
        initView()
    }

    final override fun initView() {
        super.initView()

        owner.privacyTip?.let { presenter.subtitle = it }

        // Opening a comment from the list is routed to the subclass hook together with the owner.
        adapterPresenter = object : CommentListPresenter(presenter, this) {
            override fun openComment(context: Context, comment: Comment) {
                this@BottomCommentPopup.onCommentClicked(this@BottomCommentPopup.owner, comment)
            }
        }

        // The list view and the input presenter both load through requestComments, so both work on
        // the same primary comments for the owner's id and type.
        recyclerView = object : CommentFloatingHeaderPresenter(presenter) {
            override fun loadComments(loadMoreKey: Any?): Observable<CommentListResponse> {
                return this@BottomCommentPopup.requestComments(loadMoreKey)
            }
        }.createRecyclerView(this)

        adapterPresenter.setTitles(titles())

        recyclerView.setAdapter(adapterPresenter.adapter)
        layContainer.addView(recyclerView)

        // isInputDisabled reads isCommentForbidden on every call, so a later change on the owner
        // takes effect without rebuilding the presenter.
        inputPresenter = object : CommentInputPresenter(presenter, this, owner.pictureEnabled, owner.idAndType.first, owner.replyHint) {
            override fun loadComments(loadMoreKey: Any?): Observable<CommentListResponse> {
                return this@BottomCommentPopup.requestComments(loadMoreKey)
            }

            override fun isInputDisabled(): Boolean {
                return this@BottomCommentPopup.owner.isCommentForbidden
            }
        }
        // The owner's action is kept so that release can execute it.
        disposable = owner.createAction(this, presenter.adapter)
        // Refresh and showPanel come last. recyclerView, adapterPresenter and inputPresenter are
        // lateinit, and base callbacks such as canSwipe and onCountChanged read them. showPanel
        // also needs the swipeController created in super.initView.
        recyclerView.refresh()
        showPanel()

        // STORY 类型时去掉@和话题
        if (owner.idAndType.second == "STORY") {
            layInput.disableMentionAndHashTag()
        }
    }

    abstract fun onCommentClicked(owner: CommentOwner, comment: Comment)

    protected abstract fun titles(): Pair<String, String>

    private fun requestComments(loadMoreKey: Any?): Observable<CommentListResponse> {
        val ids = owner.idAndType
        return MessageApi.listPrimaryComments(ids.first, ids.second, null, loadMoreKey)
    }

    override fun adjustBottomMargin(delta: Int) {
        // Clamps the new margin to the range from -maxHeight to 0. With maxHeight 800 and a
        // current margin of -100, delta -900 gives -1000, which is clamped to -800. Delta 300
        // gives 200, which is clamped to 0.
        val minMargin = -maxHeight
        val lp = layRoot.layoutParams as ViewGroup.MarginLayoutParams
        setBottomMargin(Math.max(minMargin, Math.min(lp.bottomMargin + delta, 0)))
    }

    override fun setBottomMargin(bottomMargin: Int) {
        // This only edits the layout params; scrollBy and scrollTo call requestLayout afterwards
        // so that the change is applied.
        val lp = layRoot.layoutParams as ViewGroup.MarginLayoutParams
        lp.bottomMargin = bottomMargin
    }

    /**
     * Reading returns the current bottom margin. Writing goes through scrollTo, which does not
     * pass through the clamping in adjustBottomMargin.
     */
    override var offset: Int
        get() = (layRoot.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin
        set(value) = scrollTo(value)

    override fun onCommentUpdated(comment: Comment) {
        Navigator.openCommentConversation(context, comment, owner.sourcePageName)
    }

    override fun onLikeChanged(delta: Int, liked: Boolean, comment: Comment) {
        // 新增点赞时滚动到最新，不可见时延后
        if (delta > 0 && liked) {
            scrollToLatestOrDefer()
        }
        // The owner is told about every change, whatever the sign of delta or the liked flag; only
        // the scroll depends on them.
        owner.onCommentAdded(delta, adapterPresenter.adapter, comment)
    }

    override fun onCommentAdded(delta: Int, comment: Any?) {
    }

    override fun publish(content: String?,
                         imageItem: SendingPicture,
                         replyToId: String?,
                         syncToPersonalUpdates: Boolean): Observable<Comment> {

        val ids = owner.idAndType
        val refs = owner.eventProperties
        // Id, type, source page and picture go as arguments, while text, reply target, sync flag
        // and the owner's ref id and type go in the request params. unwrapData turns the response
        // into the Comment itself.
        return MessageApi.addComment(ids.first, ids.second, owner.sourcePageName, imageItem, RequestParams.create()
            .put("content", content)
            .put("replyToCommentId", replyToId)
            .put("syncToPersonalUpdates", syncToPersonalUpdates)
            .put("refId", refs.first)
            .put("refType", refs.second).params)
            .compose(RxUtil.unwrapData())
    }

    override fun onPublishFailed(error: String?) {
        // The permission check runs only while the panel is deletable. It is subscribed just to
        // start the request, and its result is not read here.
        if (isDeletable) {
            val ids = owner.idAndType
            MessageApi.checkCommentPermission(ids.first, ids.second, error)
                .subscribe()
        }
    }

    override fun release() {
        // The owner's action runs before the draft is saved, and is skipped if none was created.
        disposable?.execute()

        // 暂存草稿
        inputPresenter.saveCurrentDraft()
    }

    override fun setDeletable(deletable: Boolean) {
        super.setDeletable(deletable)

        // The flag also sets list visibility and draft handling: true restores the saved draft,
        // and false saves the current one, the same save that release performs.
        recyclerView.isVisibleToUser = deletable
        if (deletable) {
            inputPresenter.restoreDraft()
        } else {
            inputPresenter.saveCurrentDraft()
        }
    }

    override fun refreshAll() {
    }
}
