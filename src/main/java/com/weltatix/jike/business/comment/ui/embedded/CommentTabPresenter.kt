/*
 * Shows one primary comment with its replies in a bottom panel. The comment sits in a list header
 * above a two-tab reply list, and an input box replies to it. initView, run from init, wires the
 * list, header, input and event handler through the shared base presenter, then refreshes the list
 * and shows the panel. The list and the input both page through fetchComments, which filters by
 * the primary comment id. Publishing posts to the comment's target, and onResumed/onPaused
 * register read tracking and restore or save the input draft.
 */
package com.weltatix.jike.business.comment.ui.embedded

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.weltatix.jike.business.comment.domain.CommentSortType
import com.weltatix.jike.business.comment.model.CommentWithSender
import com.weltatix.jike.business.comment.ui.CommentHeaderViewHolder
import com.weltatix.jike.business.comment.ui.CommentViewHolder
import com.weltatix.jike.business.comment.ui.presenter.CommentEventPresenter
import com.weltatix.jike.business.comment.ui.presenter.CommentFloatingHeaderPresenter
import com.weltatix.jike.business.comment.ui.presenter.CommentHost
import com.weltatix.jike.business.comment.ui.presenter.CommentInputPresenter
import com.weltatix.jike.business.comment.ui.presenter.CommentListHost
import com.weltatix.jike.business.comment.ui.presenter.CommentListPresenter
import com.weltatix.jike.business.comment.ui.presenter.CommentPublisher
import com.weltatix.jike.business.comment.ui.presenter.ReadableBinder
import com.weltatix.jike.business.personalupdate.domain.SendingPicture
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.scaffold.adapter.ItemList
import com.weltatix.jike.core.util.ContextUtils
import com.weltatix.jike.data.server.meta.type.message.Comment
import com.weltatix.jike.data.server.response.comment.CommentListResponse
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.global.bus.EventBusHelper
import com.weltatix.jike.model.api.MessageApi
import com.weltatix.jike.network.RequestParams
import com.weltatix.jike.ui.activity.RgGenericActivity
import io.belvinor.jellow.R
import io.reactivex.Observable

abstract class CommentTabPresenter(height: Int, container: FrameLayout, private val commentOwner: CommentOwner, private val comment: Comment) : BottomCommentPopupBase(height, container, commentOwner.commentEnabled) {
    private lateinit var eventHandler: CommentEventPresenter
    private lateinit var commentVH: CommentViewHolder
    /**
     * The context's activity must be an RgGenericActivity or this cast throws. It is declared
     * above init, so it is already set when initView uses it.
     */
    private val readableBinder = ReadableBinder(ContextUtils.getActivity(context) as RgGenericActivity<*>)

    /**
     * Runs during construction, before any subclass init block, so subclass properties are not yet
     * set while initView runs.
     */
    init {
        initView()
    }

    override fun initView() {
        super.initView()
        val label = commentOwner.privacyTip
        if (label != null) {
            presenter.subtitle = label
        }

        // The list presenter, recycler view, input presenter and event handler all share the one
        // base presenter, which holds the adapter, header, empty hint and reply target.
        adapterPresenter = CommentListPresenter(presenter, this as CommentListHost)
        presenter.padding(R.string.hot_comment, R.string.all_replies)
        recyclerView = object : CommentFloatingHeaderPresenter(presenter) {
            override fun loadComments(loadMoreKey: Any?): Observable<CommentListResponse> = fetchComments(loadMoreKey)

        }.createRecyclerView(this as CommentHost)
        adapterPresenter.setTitles(titles())

        recyclerView.setAdapter(adapterPresenter.adapter)
        layContainer.addView(recyclerView)

        // Replies from the input box go to the primary comment unless another candidate is chosen
        // later.
        presenter.candidateReplyComment(comment)
        inputPresenter = object : CommentInputPresenter(presenter, this as CommentPublisher, comment.enablePictureComments, comment.id) {
            override fun loadComments(loadMoreKey: Any?): Observable<CommentListResponse> = fetchComments(loadMoreKey)
        }

        eventHandler = CommentEventPresenter(this as CommentHost, presenter.adapter, comment)

        // Builds the header from the primary comment so it is in place before the first refresh.
        scrollToLatestIfNeeded()

        // An invalid comment gets no input box, which also makes isPictureEnabled false.
        if (!comment.isValid()) {
            layInput.visibility = View.GONE
        }

        recyclerView.refresh()
        showPanel()
        readableBinder.setReadable(comment)
        // Comments on a STORY target cannot mention users or add hashtags.
        if (comment.targetType == "STORY") {
            layInput.disableMentionAndHashTag()
        }
    }

    private fun scrollToLatestIfNeeded() {
        // Inflated against the recycler view for its layout params but not attached; the base
        // presenter's headerView adds it.
        val header = LayoutInflater.from(context).inflate(R.layout.header_comment, recyclerView, false)

        // Header holder bound to the primary comment; any change it reports redraws it through
        // refreshAll.
        commentVH = object : CommentHeaderViewHolder(header, presenter.adapter as ItemList<*>) {
            override fun createPresenter(): CommentHost {
                return this@CommentTabPresenter
            }

            override fun notifyChange() {
                refreshAll()
            }

            override fun shouldHideSource() = true
        }
        commentVH.bindViews()
        refreshAll()

        presenter.headerView(header)
        adapterPresenter.setHeader()

    }

    private fun fetchComments(loadMoreKey: Any?): Observable<CommentListResponse> {
        // Every page request carries the load-more key, likes ordering and the primary comment id.
        val params = RequestParams.ofLoadMoreKey(loadMoreKey)
                .put("order", CommentSortType.sortByLikes.value)
                .put("primaryCommentId", comment.id)
                .params
        // Each reply in the page gets disableShowReplyIfNeed before the unchanged response object
        // is passed on.
        return MessageApi.listComments(comment.targetType, params)
                .map { response ->
                    Observable.fromIterable(response.data)
                            .subscribe { it.disableShowReplyIfNeed() }
                    response
                }
    }

    /**
     * Forwards exposure of the item at index to the header holder.
     */
    override fun onCommentAdded(index: Int, data: Any?) {
        commentVH.notifyExposure(index, data)
    }

    override fun onCommentUpdated(comment: Comment) {
        Navigator.openCommentConversation(context, comment, ServiceHub.statService.getViewName(recyclerView))
    }

    override fun refreshAll() {
        commentVH.bind(comment, 0)
    }

    override fun onLikeChanged(likeCount: Int, addLike: Boolean, comment: Comment) {
        // Here comment is the parameter, not the primary comment field. A positive count with
        // addLike first scrolls; then the count is added to replyCount, the header is redrawn and
        // a CommentWithSender event is posted with the adapter as sender.
        if (likeCount > 0 && addLike) {
            scrollToLatestOrDefer()
        }
        comment.replyCount += likeCount
        refreshAll()
        EventBusHelper.post(CommentWithSender(comment, adapterPresenter.adapter))
    }

    override fun publish(content: String?, sendingPicture: SendingPicture, replyToCommentId: String?, syncToPersonalUpdate: Boolean): Observable<Comment> {
        // eventProperties gives refId first and refType second.
        val (first, second) = commentOwner.eventProperties
        val params = RequestParams.create()
                .put("content", content)
                .put("replyToCommentId", replyToCommentId)
                .put("syncToPersonalUpdates", syncToPersonalUpdate)
                .put("refId", first)
                .put("refType", second)
                .params
        // Posted against the primary comment's target, not its id; replyToCommentId carries the
        // link, and map unwraps the created comment from the response.
        return MessageApi.addComment(comment.targetId, comment.targetType, comment.sourcePageName(), sendingPicture, params)
                .map { res -> res.data }
    }

    override fun onPublishFailed(message: String?) {
        // Permission is checked only while this panel is deletable, which CommentPresenter turns
        // off when a panel sits above it.
        if (isDeletable) {
            MessageApi.checkCommentPermission(comment.targetId, comment.targetType, message)
                    .subscribe()
        }
    }

    override val isPictureEnabled: Boolean
        get() = layInput.visibility == View.VISIBLE

    /**
     * Only the event handler is unregistered; read tracking and drafts are handled in onPaused.
     */
    override fun release() {
        eventHandler.unregister()
    }

    override fun adjustBottomMargin(adjust: Int) {
        // Sets topMargin to topMargin - adjust clamped into 0..maxHeight. Example: topMargin 200,
        // adjust 50, maxHeight 500 gives 150; topMargin 20 with adjust 50 gives 0.
        val margin = (layRoot.layoutParams as ViewGroup.MarginLayoutParams).topMargin - adjust
        setBottomMargin(-Math.max(0, Math.min(margin, maxHeight)))
    }

    /**
     * Stored negated, so setBottomMargin(-150) leaves topMargin 150.
     */
    override fun setBottomMargin(margin: Int) {
        (layRoot.layoutParams as ViewGroup.MarginLayoutParams).topMargin = -margin
    }

    /**
     * The negated top margin; assigning goes through scrollTo instead of writing the margin.
     */
    override var offset: Int
        get() = -(layRoot.layoutParams as ViewGroup.MarginLayoutParams).topMargin
        set(value) = scrollTo(value)

    override val isPrimaryComment: Boolean
        get() = true

    override fun isFullHeight(): Boolean = true

    /**
     * Pairs with onPaused: read tracking is registered and the saved draft is put back into the
     * input.
     */
    override fun onResumed() {
        readableBinder.registerReadable()
        inputPresenter.restoreDraft()
    }

    override fun onPaused() {
        readableBinder.unregisterReadable()
        inputPresenter.saveCurrentDraft()
    }


    /**
     * First and second tab titles for the reply list.
     */
    protected abstract fun titles(): Pair<String, String>
}
