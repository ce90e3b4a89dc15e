/*
 * Base screen for comment lists, combining the generic list activity with an input bar and
 * pull-to-refresh. Subclasses call refreshWhenVisible when content changes, and the pendingRefresh
 * flag holds that request while paused so onResume performs the reload.
 */
package com.weltatix.jike.business.comment.ui

import android.view.View
import android.widget.TextView
import butterknife.BindView
import com.weltatix.jike.business.comment.ui.presenter.CommentPresenterOption
import com.weltatix.jike.data.server.meta.type.message.Comment
import com.weltatix.jike.helper.StatusBarUtils
import com.weltatix.jike.ui.activity.RgGenericActivity
import com.weltatix.jike.view.widget.input.InputLayout
import com.weltatix.jike.view.widget.refresh.PullRefreshLayout
import io.belvinor.jellow.R

abstract class CommentListActivity : RgGenericActivity<Comment>() {

    @BindView(R.id.lay_input)
    lateinit var layInput: InputLayout
    @BindView(R.id.tv_toolbar_title)
    lateinit var tvToolbarTitle: TextView
    @BindView(R.id.lay_refresh)
    lateinit var layRefresh: PullRefreshLayout<Comment>

    protected val presenter = CommentPresenterOption(this)
    /**
     * Set only by refreshWhenVisible while not resumed, and cleared before reloading in onResume.
     */
    private var pendingRefresh = false

    override fun getLayoutResId() = R.layout.activity_comment_list

    override fun onResume() {
        super.onResume()
        if (pendingRefresh) {
            pendingRefresh = false
            reloadContent()
        }
    }

    override fun onPause() {
        super.onPause()
        layInput.clearFocus()
    }

    override fun shouldShowVideoPlayer() = true

    /**
     * The video player stops above the input bar, measured without its shadow.
     */
    override fun getVideoBottomInset() = layInput.heightWithoutShadow

    protected fun refreshWhenVisible() {
        // A load already running is left alone and no deferred refresh is queued.
        if (listView.isLoading) {
            return
        }
        if (isResumed) {
            reloadContent()
        } else {
            pendingRefresh = true
        }
    }

    override fun initStatusBarState() {
        super.initStatusBarState()
        StatusBarUtils.setContentTopMargin(findViewById<View>(R.id.lay_container))
    }

    override fun setupContent() {
        presenter.padding(R.string.hot_comment, R.string.latest_comment)
    }
}
