/*
 * Shows one primary comment as a header above its paged replies and lets the user reply to it. The
 * list loaders call requestCommentList: the first call fetches the primary comment and caches it
 * in primaryComment, and every later page reuses that cached value. On the first load, showComment
 * builds the input presenter, the event presenter and the header view. Later loads skip that
 * setup. refreshAll, onPublishFailed and publish dereference primaryComment with !!, so they
 * depend on that first load having finished. Drafts and the readable registration follow onResume
 * and onPause.
 */
package com.weltatix.jike.business.comment.ui

import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import butterknife.BindView
import com.weltatix.jike.business.comment.model.CommentEvents
import com.weltatix.jike.business.comment.model.CommentWithSender
import com.weltatix.jike.business.comment.ui.presenter.CommentEventPresenter
import com.weltatix.jike.business.comment.ui.presenter.CommentFloatingHeaderPresenter
import com.weltatix.jike.business.comment.ui.presenter.CommentHost
import com.weltatix.jike.business.comment.ui.presenter.CommentInputPresenter
import com.weltatix.jike.business.comment.ui.presenter.CommentListHost
import com.weltatix.jike.business.comment.ui.presenter.CommentListPresenter
import com.weltatix.jike.business.comment.ui.presenter.CommentPublisher
import com.weltatix.jike.business.comment.ui.presenter.ReadableBinder
import com.weltatix.jike.business.personalupdate.domain.SendingPicture
import com.weltatix.jike.business.question.ui.presenter.CommentSortPresenter
import com.weltatix.jike.business.receiveshare.ShareData
import com.weltatix.jike.core.util.ResUtil
import com.weltatix.jike.core.util.ViewUtils
import com.weltatix.jike.data.server.meta.type.message.Comment
import com.weltatix.jike.data.server.response.comment.CommentListResponse
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.global.bus.EventBusHelper
import com.weltatix.jike.helper.bindLifecycle
import com.weltatix.jike.model.api.MessageApi
import com.weltatix.jike.network.RequestParams
import io.belvinor.jellow.R
import io.reactivex.Observable
import org.greenrobot.eventbus.Subscribe

/**
 * The activity acts as host and publisher for its own presenters, so their callbacks come back
 * into the overrides below.
 */
class CommentDetailActivity : CommentListActivity(), CommentListHost, CommentHost, CommentPublisher {


    override val isPrimaryComment: Boolean
        get() = true

    private lateinit var commentId: String
    private lateinit var targetType: String
    private lateinit var adapterPresenter: CommentListPresenter
    private lateinit var orderPresenter: CommentSortPresenter
    /**
     * Stays null until the first requestCommentList emission and is then reused for every later
     * page.
     */
    private var primaryComment: Comment? = null

    private var fromMessageDetail: Boolean = false
    private var replyListPresenter: CommentInputPresenter? = null
    @BindView(R.id.tv_order)
    lateinit var tvOrder: TextView
    @BindView(R.id.cb_sync_personal_update)
    lateinit var cbSync: CheckBox
    private val readableBinder = ReadableBinder(this)
    private var headerViewHolder: CommentHeaderViewHolder? = null
    private var commentPresenter: CommentEventPresenter? = null

    /**
     * Each lateinit is assigned only when its extra is non-null, and the result is true only when
     * both are non-empty. For example, an id with an empty targetType returns false.
     */
    override fun checkIntent(intent: Intent): Boolean {
        fromMessageDetail = intent.getBooleanExtra("fromMessageDetail", false)
        val id = Navigator.getIdExtra(intent)?.also {
            commentId = it
        }
        val type = intent.getStringExtra("targetType")?.also {
            targetType = it
        }
        return !id.isNullOrEmpty() && !type.isNullOrEmpty()
    }

    override fun setupToolbar(toolbar: Toolbar) {
        super.setupToolbar(toolbar)
        // STORY targets get a literal title, and every other target type uses the string resource.
        tvToolbarTitle.text = if ("STORY" == targetType) {
            "留言详情"
        } else {
            ResUtil.getString(R.string.activity_title_comment_detail)
        }
    }

    override fun setupContent() {
        super.setupContent()
        presenter.padding(R.string.hot_comment, R.string.all_replies)
        adapterPresenter = CommentListPresenter(presenter, this).apply {
            createTitles(R.string.hot_comment, R.string.all_replies)
            refresh()
        }
        pageNavigator = adapterPresenter.adapter
        listView = object : CommentFloatingHeaderPresenter(presenter) {
            override fun loadComments(loadMoreKey: Any?): Observable<CommentListResponse> {
                return requestCommentList(loadMoreKey)
            }
        }.createRecyclerView(this)
        layRefresh.setRecyclerView(listView)
        listView.setAdapter(pageNavigator)
        // Applies the stored sort order at startup, and any later sort change posts a
        // CommentEvents on the event bus.
        orderPresenter = CommentSortPresenter(listView, adapterPresenter.adapter, tvOrder).apply {
            initOrderTextView()
            applySortOrder(getSortOrder().index, true)
            setSortChangedCallback { EventBusHelper.post(CommentEvents()) }
        }
    }

    fun attachOrderView(view: TextView) {
        this.orderPresenter.initOrderTextView(view, true)
    }

    fun detachOrderView(view: TextView) {
        this.orderPresenter.updateOrderText(view)
    }

    /**
     * Chains two requests: the primary comment (cached, or fetched and tagged with page names),
     * then the reply page for that comment's id with the given loadMoreKey and the current sort
     * value. Each returned reply has disableShowReplyIfNeed applied before the response is passed
     * on.
     */
    private fun requestCommentList(loadMoreKey: Any?): Observable<CommentListResponse> {
        return run {
            primaryComment?.let { Observable.just(it) }
                    ?: MessageApi.getComment(commentId, targetType).doOnNext {
                        it.setPageName(sourcePageName, currentPageName)
                    }
        }.flatMap { comment ->
            primaryComment = comment
            // Runs on every page load, but after the first call showComment returns at once
            // because replyListPresenter is already set.
            showComment(comment)
            val params = mapOf(
                    "loadMoreKey" to loadMoreKey,
                    "order" to orderPresenter.getSortOrder().value,
                    "primaryCommentId" to comment.id
            )
            MessageApi.listComments(targetType, params).map {
                it.data.forEach { comment ->
                    comment.disableShowReplyIfNeed()
                }
                it
            }
        }
    }

    private fun showComment(comment: Comment) {
        // This guard makes the input, event and header setup happen only once per activity.
        if (replyListPresenter != null) {
            return
        }
        // Mentions and hashtags are turned off for ANSWER and STORY targets, but the sync checkbox
        // is hidden only for STORY.
        if (comment.targetType in listOf("ANSWER", "STORY")) {
            layInput.disableMentionAndHashTag()
        }
        if (comment.targetType == "STORY") {
            cbSync.visibility = View.GONE
        }
        presenter.apply {
            inputLayout(layInput)
            syncCheckBox(cbSync)
            candidateReplyComment(comment)
            // The input presenter's loader also goes through requestCommentList, so it reuses the
            // cached primary comment.
            replyListPresenter = object : CommentInputPresenter(presenter, this@CommentDetailActivity, comment.enablePictureComments, comment.id) {
                override fun loadComments(loadMoreKey: Any?): Observable<CommentListResponse> {
                    return requestCommentList(loadMoreKey)
                }
            }
            commentPresenter = CommentEventPresenter(this@CommentDetailActivity, adapterPresenter.adapter, comment)
        }
        // Builds the header, which calls refreshAll. This works here because primaryComment was
        // assigned just before showComment was called.
        applyNightMode()
        readableBinder.setReadable(comment)
        // An invalid comment hides the input, which also makes isPictureEnabled false.
        if (!comment.isValid) {
            layInput.visibility = View.GONE
        }
    }

    override fun getPageName(): String {
        return "COMMENTS_DETAIL"
    }

    override fun isPageTrackingDisabled(): Boolean =
        true

    /**
     * Restores the reply draft on resume; onPause saves it again in the matching order.
     */
    override fun onResume() {
        super.onResume()
        readableBinder.registerReadable()
        replyListPresenter?.restoreDraft()
    }

    override fun onPause() {
        super.onPause()
        readableBinder.unregisterReadable()
        replyListPresenter?.saveCurrentDraft()
    }

    private fun applyNightMode() {
        val viewGroup = ViewUtils.inflate(this, R.layout.header_comment)
        // The header's changes re-bind through refreshAll, and the activity itself serves as its
        // CommentHost.
        headerViewHolder = object : CommentHeaderViewHolder(viewGroup, adapterPresenter.adapter) {
            override fun notifyChange() {
                refreshAll()
            }

            override fun onViewSourceClick(comment: Comment) {
                // Coming from message detail simply finishes this screen. Otherwise STORY opens
                // the story list and other types open the comment message screen for the target.
                when {
                    fromMessageDetail -> finish()
                    comment.targetType == "STORY" -> {
                        Navigator.openStoryList(itemView.context, id = comment.targetId)
                    }
                    else -> {
                        Navigator.openCommentMessage(itemView.context, CommentLaunchParams(comment.targetId, comment.targetType))
                    }
                }
            }

            override fun createPresenter(): CommentHost {
                return this@CommentDetailActivity
            }
        }.apply { bindViews() }
        refreshAll()
        presenter.headerView(viewGroup)
        // The header view is handed to the presenter before the adapter is told to show it.
        adapterPresenter.setHeader()
    }

    /**
     * The reply count is forwarded to the input presenter, if it exists yet.
     */
    override fun onCountChanged(count: Int) {
        replyListPresenter?.selectComment(count)
    }

    /**
     * Throws if called before the header is built or before the primary comment has loaded.
     */
    override fun refreshAll() {
        (headerViewHolder!! to primaryComment!!).let {
            it.first.bind(it.second, 0)
        }
    }

    /**
     * index is added to replyCount as a delta. For example, 1 raises it by one and -1 lowers it by
     * one. A positive index with isLike true also calls refreshWhenVisible.
     */
    override fun onLikeChanged(index: Int, isLike: Boolean, comment: Comment) {
        if (index > 0 && isLike) {
            refreshWhenVisible()
        }
        primaryComment?.apply {
            replyCount += index
            refreshAll()
            // Other screens holding this comment receive the updated copy through the event bus.
            EventBusHelper.post(CommentWithSender(this, adapterPresenter.adapter))
        }
    }

    override fun onCommentUpdated(comment: Comment) {
        Navigator.openCommentConversation(this, comment, sourcePageName)
    }

    override fun onCommentAdded(count: Int, payload: Any?) {
        headerViewHolder?.notifyExposure(count, payload)
    }

    /**
     * Unregisters the event presenter, which is only created once the primary comment has loaded.
     */
    override fun onDestroy() {
        super.onDestroy()
        commentPresenter?.unregister()
    }

    /**
     * Pictures are allowed only while the input layout is visible.
     */
    override val isPictureEnabled: Boolean
        get() = layInput.visibility == View.VISIBLE

    /**
     * Throws if no primary comment is loaded. The permission check is bound to the lifecycle, and
     * its result is not used here.
     */
    override fun onPublishFailed(replyCommentId: String?) {
        val comment = primaryComment!!
        MessageApi.checkCommentPermission(comment.targetId, comment.targetType, replyCommentId).bindLifecycle(this).subscribe()
    }

    /**
     * The reply is posted against the primary comment's target id and type, not its comment id;
     * replyToCommentId in the params names the comment being answered. The response is mapped to
     * its data.
     */
    override fun publish(content: String?, sendingPicture: SendingPicture, replyToCommentId: String?, syncToPersonalUpdates: Boolean): Observable<Comment> {
        return primaryComment!!.let {
            MessageApi.addComment(it.targetId, it.targetType,
                    it.sourcePageName(), sendingPicture,
                    RequestParams.create()
                            .put("content", content)
                            .put("replyToCommentId", replyToCommentId)
                            .put("syncToPersonalUpdates", syncToPersonalUpdates).params)
                    .map { res -> res.data }
        }
    }

    /**
     * A shared picture is passed to the input presenter only after that presenter exists; before
     * the first load it is dropped.
     */
    @Subscribe
    fun onEvent(event: ShareData) {
        replyListPresenter?.sendPicture(event.uri)
    }
}
