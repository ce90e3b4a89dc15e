/*
 * Shows one comment thread in a paged list, with a reply input below it. checkIntent must first
 * read lastComment from the intent. setupContent then builds the input presenter, the list and its
 * adapter, and triggers the first load. Each page is requested by lastComment's threadId and
 * targetType. The reply draft is saved on pause and restored on resume. A CommentWithFlag event
 * with a true flag reloads the thread.
 */
package com.weltatix.jike.business.comment.ui

import android.content.Intent
import android.view.ViewGroup
import butterknife.BindView
import com.weltatix.jike.business.comment.model.CommentWithFlag
import com.weltatix.jike.business.notification.model.NotificationInfo
import com.weltatix.jike.core.scaffold.adapter.BaseViewHolder
import com.weltatix.jike.core.util.ViewUtils
import com.weltatix.jike.data.server.meta.type.message.Comment
import com.weltatix.jike.data.server.response.comment.CommentListResponse
import com.weltatix.jike.helper.ColorUtils
import com.weltatix.jike.helper.StatusBarUtils
import com.weltatix.jike.model.api.MessageApi
import com.weltatix.jike.ui.activity.RgGenericActivity
import com.weltatix.jike.view.LoadMoreRecyclerView
import com.weltatix.jike.view.keyboard.CommentInputPresenter
import com.weltatix.jike.view.widget.LoadMoreListView
import com.weltatix.jike.view.widget.input.InputLayout
import io.belvinor.jellow.R
import io.reactivex.Observable
import org.greenrobot.eventbus.Subscribe

class CommentConversationActivity : RgGenericActivity<Comment>() {

    @BindView(R.id.lay_input)
    lateinit var inputLayout: InputLayout
    @BindView(R.id.lay_child_root)
    lateinit var layChildRoot: ViewGroup
    @BindView(R.id.lay_input_container)
    lateinit var layContainer: ViewGroup

    private lateinit var lastComment: Comment
    private var pageName: String? = null

    private lateinit var inputHelper: CommentInputPresenter
    override fun checkIntent(intent: Intent): Boolean {
        pageName = intent.getStringExtra("pageName")
        // If the extra is missing, the method returns false, but pageName may already be set by
        // then. setupContent, requestPage and getPageName all read lastComment, so it must be
        // assigned here.
        lastComment = intent.getParcelableExtra("conversationLastComment")
                ?: return false
        return true
    }

    override fun setupContent() {
        inputLayout.setOptionLayoutRes(R.layout.layout_comment_input_sync_personal_update)
        // inputHelper is lateinit, so replyToComment, onResume and onPause throw if they run
        // before this assignment.
        inputHelper = object : CommentInputPresenter(this, inputLayout) {

            // Prefer the page name passed in the intent, else the current page
            override val targetId: String
                get() = pageName?.takeIf { it.isNotEmpty() }
                        ?: this@CommentConversationActivity.currentPageName
        }
        // The list is given its background, added to layContainer and bound to the adapter before
        // reloadContent starts loading.
        listView = applyNightMode()
        listView.setBackgroundColor(ColorUtils.getThemePrimaryColor(this))
        layContainer.addView(listView)
        pageNavigator = ConversationCommentAdapter(R.layout.list_item_conversation_comment)
        listView.setAdapter(pageNavigator)

        reloadContent()
    }

    private fun applyNightMode(): LoadMoreRecyclerView<Comment> {
        return object : LoadMoreListView<Comment, CommentListResponse>(this@CommentConversationActivity) {
            override fun requestPage(loadMoreKey: Any?): Observable<CommentListResponse> {
                // The loadMoreKey supplied by the list is passed on unchanged, and threadId keeps
                // every page inside lastComment's thread.
                return MessageApi.listComments(lastComment.targetType, mapOf(
                        "loadMoreKey" to loadMoreKey,
                        "threadId" to lastComment.threadId
                ))
            }
        }
    }

    override fun initStatusBarState() {
        super.initStatusBarState()
        StatusBarUtils.setContentTopMargin(layChildRoot)
    }

    override fun getLayoutResId() = R.layout.activity_with_input
    override fun shouldShowVideoPlayer(): Boolean {
        return true
    }

    /**
     * For example, an official message comment gives "COMMENTS_CONVERSATION"; any other comment
     * gives the personal-update name.
     */
    override fun getPageName(): String = if (lastComment.isOfficialMessageComment()) "COMMENTS_CONVERSATION" else "PERSONAL_UPDATE_COMMENTS_CONVERSATION"

    fun replyToComment(comment: Comment) {
        inputLayout.requestFocus()
        // Binding this NotificationInfo makes the next submitted reply target the tapped comment,
        // not lastComment.
        val commentParam = NotificationInfo.fromComment(comment)
        inputHelper.bindComment(commentParam)
    }

    override fun onResume() {
        super.onResume()
        // Pairs with saveDraft in onPause, so unsent reply text survives leaving and returning to
        // the screen.
        inputHelper.restoreDraft()
    }

    override fun onPause() {
        super.onPause()
        inputHelper.saveDraft()
    }

    /**
     * Differs from CommentAdapter only in building a CommentActionViewHolder for each row.
     */
    class ConversationCommentAdapter(layoutRes: Int) : com.weltatix.jike.business.comment.ui.CommentAdapter(layoutRes) {
        /**
         * Every row shows comment actions.
         */
        override fun createItemHolder(parent: ViewGroup): BaseCommentViewHolder {
            val view = ViewUtils.inflate(parent.context, itemLayout, parent)
            return CommentActionViewHolder(view, this)
        }
    }

    @Subscribe
    fun onEvent(event: CommentWithFlag) {
        // Events with a false flag are ignored, so only flagged changes trigger a full reload.
        if (event.flag) {
            reloadContent()
        }
    }
}
