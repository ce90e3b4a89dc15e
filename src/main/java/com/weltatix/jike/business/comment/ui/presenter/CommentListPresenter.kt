/*
 * Builds and drives the comment list: it owns a CommentAdapter whose item and header holders all
 * report to the single CommentListHost. Construction hands the adapter to the option's adapter
 * callback. Callers then configure titles and the header, and setHeader also positions the list. A
 * header built with a message adds a related-recommendation section, whose presenter is exposed
 * read-only.
 */
package com.weltatix.jike.business.comment.ui.presenter

import com.weltatix.jike.core.util.ResUtil

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.weltatix.jike.business.comment.ui.BaseCommentViewHolder
import com.weltatix.jike.business.comment.ui.CommentAdapter
import com.weltatix.jike.business.comment.ui.CommentViewHolder
import com.weltatix.jike.business.comment.ui.presenter.related.RelatedRecommendPresenter
import com.weltatix.jike.core.util.ViewUtils
import com.weltatix.jike.data.server.meta.type.message.Comment
import com.weltatix.jike.data.server.meta.type.message.Message
import com.weltatix.jike.global.Navigator
import io.belvinor.android.sdk.attr.dip
import io.belvinor.android.sdk.attr.color
import io.belvinor.android.sdk.core.view.updateMargin
import io.belvinor.jellow.R
import kotlinx.android.synthetic.main.layout_no_comments.view.tvText

open class CommentListPresenter(private val option: CommentPresenterOption, private val commentHost: CommentListHost) {

    /**
     * Pages hold 100 items, and the empty view shows the option's emptyHint text.
     */
    val adapter = object : CommentAdapter(R.layout.list_item_comment) {
        override fun createItemHolder(parent: ViewGroup): BaseCommentViewHolder {
            return object : CommentViewHolder(ViewUtils.inflate(parent.context, itemLayout, parent), this) {
                override fun onReplyClick(comment: Comment) {
                    // Reply taps go through openComment so subclasses can change where a reply
                    // opens.
                    openComment(itemView.context, comment)
                }

                override fun createPresenter(): CommentHost {
                    // Every row shares the same host, so host callbacks are not tied to one row.
                    return commentHost
                }
            }
        }

        override fun getPageSize() = 100

        override fun getEmptyView(container: ViewGroup): View {
            val view = ViewUtils.inflate(container.context, R.layout.layout_no_comments, container)
            view.tvText.setText(option.emptyHint)
            return view
        }
    }

    var relatedPresenter: RelatedRecommendPresenter? = null
        private set

    init {
        // Runs after the adapter field is set, so the option receives a ready adapter.
        option.adapter(adapter)
    }

    protected open fun openComment(context: Context, comment: Comment) {
        Navigator.openCommentDetail(context, comment)
    }

    fun createTitles(hot: Int = R.string.hot_comment, latest: Int = R.string.latest_comment) {
        // The hot title is resolved through ResUtil and the latest title through the activity;
        // both default to the standard hot and latest string resources.
        adapter.setTitles(ResUtil.getString(hot), option.activity.getString(latest))
    }

    fun setTitles(hotLatestTitle: Pair<String, String>) {
        adapter.setTitles(hotLatestTitle.first, hotLatestTitle.second)
    }

    fun refresh() {
        adapter.enableLatestTitle()
    }

    fun setHeader(message: Message? = null) {
        // A vertical container stacks the header view, which is match_parent wide and wrap_content
        // tall with 10dp top and bottom margins, above the optional related section.
        val headerContainer = LinearLayout(option.activity)
        headerContainer.orientation = LinearLayout.VERTICAL
        headerContainer.addView(option.headerView, ViewGroup.LayoutParams(-1, -2))
        option.headerView?.updateMargin(top = headerContainer.context.dip(10), bottom = headerContainer.context.dip(10))

        addRelated(headerContainer, message)

        adapter.setHeader {
            object : CommentViewHolder(headerContainer, adapter) {
                override fun createPresenter(): CommentHost {
                    return commentHost
                }

                override fun notifyExposure(position: Int, item: Any?) {
                    super.notifyExposure(position, item)
                    // After the default exposure handling, the position and item are passed to the
                    // host's onCommentAdded.
                    commentHost.onCommentAdded(position, item)
                }
            }
        }

        // The list starts at item 1 only when it holds more than one item and personal-update sync
        // is on. For example, 3 items with sync on gives 1, while 1 item or sync off gives 0.
        val pos = when {
            adapter.itemCount > 1 && option.syncPersonalUpdate -> {
                1
            }

            else -> 0
        }
        option.recyclerView.linearLayoutManager.scrollToPositionWithOffset(pos, 0)

        // 有候选者
        if (option.hasCandidate) {
            // Stopping the scroll here halts any motion still running when a candidate is present.
            option.recyclerView.stopScroll()
        }
    }

    @SuppressLint("InflateParams")
    private fun addRelated(headerContainer: ViewGroup, message: Message?) {
        // Without a message nothing is added, and relatedPresenter is left as it was.
        message ?: return
        val context = headerContainer.context

        val view = ViewUtils.inflate(context, R.layout.layout_related_recommend) as ViewGroup
        relatedPresenter = RelatedRecommendPresenter(view)

        view.addView(createDivider(context))

        headerContainer.addView(view)
    }

    private fun createDivider(context: Context): View {
        return View(context).apply {
            setBackgroundColor(context.color(R.color.jike_background_gray))
            // The divider height is read in pixels and truncated to an integer by toInt.
            val dimenHeight = option.activity.resources.getDimension(R.dimen.list_msg_divider_height)
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dimenHeight.toInt())
        }
    }
}
