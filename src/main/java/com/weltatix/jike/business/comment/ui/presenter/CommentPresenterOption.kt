/*
 * Holds the views, adapter and flags that a comment presenter needs, filled in through chained
 * setters that each return the same instance. The lateinit properties must be set before they are
 * read, or Kotlin throws; the floating header presenter fills recyclerView itself when it builds
 * the list.
 */
package com.weltatix.jike.business.comment.ui.presenter

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.weltatix.jike.business.comment.ui.CommentAdapter
import com.weltatix.jike.business.comment.ui.CommentState
import com.weltatix.jike.business.comment.ui.widget.BaseCommentListLayout
import com.weltatix.jike.data.server.meta.type.message.Comment
import com.weltatix.jike.data.server.meta.user.User
import com.weltatix.jike.ui.activity.RgGenericActivity
import com.weltatix.jike.view.widget.input.InputLayout

class CommentPresenterOption(val activity: RgGenericActivity<*>) {
    lateinit var recyclerView: BaseCommentListLayout
    lateinit var adapter: CommentAdapter
    lateinit var inputLayout: InputLayout
    /**
     * Read by the floating header presenter as the header view it shows and slides; while it is
     * null, that header logic does nothing.
     */
    var emptyView: View? = null
        private set
    /**
     * Used by the floating header presenter as the header's title view; if it is null, the header
     * is never updated.
     */
    var emptyText: TextView? = null
        private set
    private var hostType: String? = null
    var paddingLeft = 0
        private set
    var paddingTop = 0
        private set
    var headerView: View? = null
        private set
    var syncCheckBox: CheckBox? = null
        private set
    var candidateReplyComment: Comment? = null
        private set
    var candidateReplyUser: User? = null
        private set

    /**
     * Set only from a CommentState, in withOptions.
     */
    var syncPersonalUpdate = false
        private set
    /**
     * Starts true, is replaced by withOptions, and is cleared by disableSync.
     */
    var hasCandidate = true
        private set
    var subtitle: String? = null
    var emptyHint: String = "目前还没有评论"

    /**
     * Clears only hasCandidate; syncPersonalUpdate keeps its value.
     */
    fun disableSync() = apply {
        hasCandidate = false
    }

    /**
     * A null state is treated as a default CommentState; its selected and enabled values then
     * overwrite the sync and candidate flags.
     */
    fun withOptions(state: CommentState?) = apply {
        val s = state ?: CommentState()
        this.syncPersonalUpdate = s.selected
        this.hasCandidate = s.enabled
    }

    fun recyclerView(recyclerView: BaseCommentListLayout) = apply {
        this.recyclerView = recyclerView
    }

    /**
     * These two ints are later handed to ResUtil.getString by the floating header, so they act as
     * resource ids there, not pixel offsets.
     */
    fun padding(left: Int, top: Int) = apply {
        paddingLeft = left
        paddingTop = top
    }

    fun adapter(adapter: CommentAdapter) = apply {
        this.adapter = adapter
    }

    fun headerView(headerView: View) = apply {
        this.headerView = headerView
    }

    fun inputLayout(inputLayout: InputLayout) = apply {
        this.inputLayout = inputLayout
    }

    fun syncCheckBox(syncPersonalUpdate: CheckBox) = apply {
        syncCheckBox = syncPersonalUpdate
    }

    fun candidateReplyComment(candidateReplyComment: Comment) = apply {
        this.candidateReplyComment = candidateReplyComment
    }

    fun candidateReplyUser(candidateReplyUser: User) = apply {
        this.candidateReplyUser = candidateReplyUser
    }

    fun hostType(hostType: String) = apply {
        this.hostType = hostType
    }
}
