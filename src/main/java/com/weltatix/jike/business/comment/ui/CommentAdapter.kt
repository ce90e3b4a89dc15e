/*
 * Lists comments with up to two header rows, one above the hot comments and one above the latest
 * ones. onLoadFinished() rebuilds where the headers go from the data order, and it expects hot
 * comments to come first. The position getters and the delete handler read the stored data indexes
 * that it sets. While attached to a RecyclerView, the adapter is registered on the event bus, and
 * its events update, refresh or remove matching rows.
 */
package com.weltatix.jike.business.comment.ui

import com.weltatix.jike.core.util.ViewUtils

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.weltatix.jike.business.comment.domain.CommentTitle
import com.weltatix.jike.business.comment.model.CommentWithFlag
import com.weltatix.jike.business.comment.model.CommentWithSender
import com.weltatix.jike.business.picture.options.TileControllerHolder
import com.weltatix.jike.core.scaffold.adapter.InsertTypeProvider
import com.weltatix.jike.data.server.meta.type.message.Comment
import com.weltatix.jike.event.UsernameHolder
import com.weltatix.jike.global.bus.EventBusHelper
import com.weltatix.jike.ui.adapter.BaseViewHolderAdapter
import io.belvinor.jellow.R
import org.greenrobot.eventbus.Subscribe

open class CommentAdapter(itemLayout: Int) : BaseViewHolderAdapter<BaseCommentViewHolder, Comment>(BaseCommentViewHolder::class.java, itemLayout) {

    private var hotTitle: String? = null
    private var latestTitle: String? = null
    /**
     * Data index of the hot header, or -1 when no hot comment is shown; recomputed by
     * onLoadFinished().
     */
    private var hotIndex: Int = -1
    /**
     * Data index of the latest header, or -1. When both headers are present, latestIndex -
     * hotIndex - 1 is the number of hot comments between them.
     */
    private var latestIndex: Int = -1
    /**
     * Passed into a newly built latest header. enableLatestTitle() sets it, and this adapter never
     * clears it.
     */
    private var hasMore = false

    val hotPosition: Int
        get() = getItemSpan(hotIndex)

    val latestPosition: Int
        get() = getItemSpan(latestIndex)

    /**
     * onLoadFinished() inserts headers only when both titles are non-empty.
     */
    fun setTitles(hotTitle: String, latestTitle: String) {
        this.hotTitle = hotTitle
        this.latestTitle = latestTitle
    }

    fun enableLatestTitle() {
        this.hasMore = true
    }

    override fun createItemHolder(parent: ViewGroup): BaseCommentViewHolder {
        return BaseCommentViewHolder(ViewUtils.inflate(parent.context, itemLayout, parent), this)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        EventBusHelper.register(this)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        EventBusHelper.unregister(this)
    }

    @Subscribe
    fun onEvent(event: CommentWithSender) {
        updateMatching(UpdateCommentFilter(event), false)
    }

    @Subscribe
    fun onEvent(event: TileControllerHolder) {
        updateMatching(UpdatePictureFilter(event), false)
    }

    @Subscribe
    fun onEvent(event: CommentWithFlag) {
        if (!event.flag) {
            // True when exactly one item sits between the two headers: with hotIndex 0 and
            // latestIndex 2, 2 - 0 - 1 = 1.
            val isThreeStructure = latestIndex - hotIndex - 1 == 1
            for (i in 0 until dataCount()) {
                val comment = getItem(i) as Comment
                if (comment == event.comment) {
                    // 删除的是唯一一条热评时，从热评标题位置起处理两项
                    if (isThreeStructure && event.comment.isHot) {
                        // The removal starts at the hot header's adapter position, so the header
                        // goes together with the sole hot comment.
                        removeItemsAt(getItemSpan(hotIndex), 2)
                    } else {
                        removeDataAt(i)
                    }
                    // The loop stops at the first match, so each event removes at most one row or
                    // one reply.
                    return
                }

                // A reply that matches is dropped from its parent's hotReplies and the parent row
                // is then refreshed.
                comment.hotReplies?.let {
                    (0 until it.size)
                            .firstOrNull { j -> it[j] == event.comment }
                            ?.let { index ->
                                it.removeAt(index)
                                notifyItemChanged(getItemSpan(i))
                                return
                            }
                }
            }
        }
    }

    @Subscribe
    fun onEvent(event: UsernameHolder) {
        updateMatching(UserCommentFilter(event), false)
    }

    override fun reset() {
        items.clear()
        hotIndex = -1
        // Both indexes go back to -1 together so onLoadFinished() does not remove a stale header.
        latestIndex = hotIndex
        setLoadFinished(false)
        notifyDataChanged()
    }

    /**
     * Returns null, leaving the list unchanged, when the index is -1, past the end, or holds
     * something that is not a header.
     */
    private fun removeTitleAt(index: Int): CommentTitle? {
        val size = dataCount()
        if (index < 0 || size <= index || getItem(index) !is CommentTitle) {
            return null
        }
        return items.removeAt(index) as CommentTitle
    }

    override fun onLoadFinished() {
        if (hotTitle.isNullOrEmpty() || latestTitle.isNullOrEmpty()) {
            return
        }
        // Header instances taken out here are reused below instead of new ones being built.
        var hotTitleEntity = removeTitleAt(hotIndex)
        var latestTitleEntity = removeTitleAt(latestIndex)

        hotIndex = -1
        latestIndex = hotIndex

        // The scan sets hotIndex to the first hot comment and stops at the first non-hot one.
        // latestIndex adds one when a hot header will sit ahead of it: data [hot, hot, new] gives
        // hotIndex 0 and latestIndex 3, so after both inserts the list is [H, hot, hot, L, new].
        if (!isDataEmpty) {
            for (i in 0 until dataCount()) {
                val data = getItem(i) as Comment
                if (data.isHot) {
                    if (hotIndex == -1) {
                        hotIndex = i
                    }
                } else {
                    if (latestIndex == -1) {
                        latestIndex = i + if (hasHotComments()) 1 else 0
                    }
                    break
                }
            }
        }

        // The hot header is inserted first, because latestIndex already counts it.
        if (hotIndex >= 0) {
            items.add(hotIndex, hotTitleEntity ?: CommentTitle(hotTitle!!, false))
        }
        if (latestIndex >= 0) {
            items.add(latestIndex, latestTitleEntity ?: CommentTitle(latestTitle!!, hasMore))
        }
    }

    override fun createDefaultHolder(parent: ViewGroup, i: Int): BaseCommentViewHolder {
        return CommentTitleViewHolder(ViewUtils.inflate(parent.context, R.layout.layout_comments_title, parent), this)
    }

    fun hasHotComments(): Boolean {
        return hotIndex >= 0
    }

    /**
     * A non-hot comment goes in before the first item that is neither an InsertTypeProvider nor
     * hot. A hot comment, or a non-hot one with no such slot, is appended through loadMoreData().
     */
    fun addComment(comment: Comment, hot: Boolean) {
        if (!hot) {
            for (i in 0 until dataCount()) {
                val data = getItem(i) as Comment
                if (data is InsertTypeProvider || data.isHot) {
                    continue
                }
                items.add(i, comment)
                finishLoading()
                return
            }
        }
        loadMoreData(listOf(comment))
    }

    override fun useIndexedList(): Boolean {
        return true
    }


}
