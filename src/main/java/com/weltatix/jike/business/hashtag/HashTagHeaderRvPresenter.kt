/*
 * Fills a horizontal strip of a hashtag's related topics inside an activity layout. The
 * constructor binds the containers with ButterKnife and creates the lazy list and adapter. bindTag
 * stores the tag and, when it has related topics, attaches the list once and refreshes it so that
 * its page request reads currentTag.
 */
package com.weltatix.jike.business.hashtag

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import butterknife.BindView
import butterknife.ButterKnife
import com.weltatix.jike.core.BaseActivity
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.util.ViewUtils
import com.weltatix.jike.data.server.meta.hashtag.HashTag
import com.weltatix.jike.data.server.meta.topic.Topic
import com.weltatix.jike.ui.adapter.RgAdapter
import com.weltatix.jike.view.RgRecyclerView
import com.weltatix.jike.view.widget.snap.StartSnapHelper
import io.belvinor.android.sdk.attr.dip
import io.belvinor.android.sdk.core.view.takeIfVisible
import io.belvinor.jellow.R
import io.reactivex.Observable
import kotlin.LazyThreadSafetyMode

class HashTagHeaderRvPresenter(val activity: BaseActivity) {
    @BindView(R.id.layGroupRelatedTopic)
    lateinit var layGroupRelatedTopic: View

    @BindView(R.id.layRelatedTopic)
    lateinit var layRelatedTopic: ViewGroup

    /**
     * Every page request re-emits currentTag's relatedTopics, or an empty Observable when no tag
     * is set, and load-more is disabled.
     */
    private val relatedTagTopicRecyclerView: RgRecyclerView<Topic> by lazy(LazyThreadSafetyMode.NONE) {
        object : RgRecyclerView<Topic>(activity) {
            override fun requestPageAt(page: Int): Observable<List<Topic>> {
                return currentTag?.let { Observable.just(it.relatedTopics) }
                        ?: Observable.empty()
            }

            override val isLoadMoreEnabled: Boolean get() {
                return false
            }
        }.apply {
            val manager = linearLayoutManager
            manager.orientation = LinearLayoutManager.HORIZONTAL
            // Padding of 10dp at both ends with clipToPadding off lets items scroll through the
            // padding, and StartSnapHelper handles snapping.
            val margin = context.dip(10f)
            setPadding(margin, 0, context.dip(10f), 0)
            clipToPadding = false
            StartSnapHelper().attachToRecyclerView(this)
        }
    }

    private var currentTag: HashTag? = null

    private val relatedTagTopicAdapter: RgAdapter<HashTagRelatedTopicViewHolder, Topic> by lazy(LazyThreadSafetyMode.NONE) {
        object : RgAdapter<HashTagRelatedTopicViewHolder, Topic>(HashTagRelatedTopicViewHolder::class.java) {
            override fun createItemHolder(parent: ViewGroup): HashTagRelatedTopicViewHolder {
                return object : HashTagRelatedTopicViewHolder(ViewUtils.inflate(R.layout.list_item_hash_tag_related_topic, parent), this) {
                    /**
                     * The holder's click handler calls onRecycle before opening the topic, so this
                     * sends view_topic on each click; ref_id is null if no tag is bound yet.
                     */
                    override fun onRecycle() {
                        ServiceHub.statService.trackClickWithMap(data, "view_topic", mapOf(
                                "page_name" to ServiceHub.statService.getContextName(context2),
                                "ref_id" to currentTag?.id()
                        ))
                    }
                }
            }

            override fun hasFooter(): Boolean = false
            override fun getEmptyView(parent: ViewGroup): View? = null
        }
    }

    init {
        // Binding runs first so the annotated views are set, and reading the list here also
        // creates both lazy values.
        ButterKnife.bind(this, activity)
        relatedTagTopicRecyclerView.adapter = relatedTagTopicAdapter
    }

    fun bindTag(tag: HashTag) {
        // Set before refresh so the page request emits this tag's topics.
        currentTag = tag
        // The group is shown only when the tag has related topics
        layGroupRelatedTopic.takeIfVisible {
            tag.relatedTopics.isNotEmpty()
        }?.let {
            // A view may have only one parent, so the list is added on the first call and reused
            // after that.
            if (relatedTagTopicRecyclerView.parent == null) {
                layRelatedTopic.addView(relatedTagTopicRecyclerView)
            }
            relatedTagTopicRecyclerView.refresh()
        }
    }
}
