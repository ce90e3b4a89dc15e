/*
 * Shows a paged list of discovery topics for one category read from the fragment's arguments.
 * handleIntent stores the category, and initView builds a load-more list whose page requests go to
 * TopicApi.listDiscoveryTopics with that category's alias. The nested adapter hands row creation
 * back to the fragment, where each holder adds one-time view tracking and extra click parameters.
 * The category must be set before the first page is requested, or the request fails.
 */
package com.weltatix.jike.business.main.ui.mytopics.topicdiscover

import com.weltatix.jike.core.util.ViewUtils

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import butterknife.BindView
import com.weltatix.jike.business.core.viewholder.topic.BaseTopicViewHolder
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.function.ActionCallback
import com.weltatix.jike.core.scaffold.adapter.BaseViewHolder
import com.weltatix.jike.core.scaffold.adapter.ItemList
import com.weltatix.jike.data.server.meta.topic.Topic
import com.weltatix.jike.data.server.meta.topic.TopicCategory
import com.weltatix.jike.data.server.response.topic.TopicListResponse
import com.weltatix.jike.model.api.TopicApi
import com.weltatix.jike.ui.adapter.TopicAdapter
import com.weltatix.jike.ui.fragment.BaseFragment
import com.weltatix.jike.view.LoadMoreRecyclerView
import com.weltatix.jike.view.widget.LoadMoreListView
import io.belvinor.android.sdk.attr.color
import io.belvinor.jellow.R
import io.reactivex.Observable

class TopicDiscoverListFragment : BaseFragment() {
    @BindView(R.id.iv_shadow)
    lateinit var ivShadow: View

    @BindView(R.id.container)
    lateinit var container: ViewGroup

    /**
     * Null until handleIntent finds a parcelable under "data". While it is null, requestPage
     * returns an error, and tracking sends a null or empty category name.
     */
    private var category: TopicCategory? = null

    override fun handleIntent(intent: Intent) {
        super.handleIntent(intent)

        // The callback's call forwards the bundle to handle. If the "data" key is missing,
        // getParcelable yields null, so category is reset to null rather than kept.
        withArguments(object : ActionCallback<Bundle> {
            override fun call(obj: Bundle) {
                handle(obj)
            }

            fun handle(bundle: Bundle) {
                category = bundle.getParcelable("data")
            }
        })
    }

    override fun initView(view: View) {
        // The shadow is hidden and the container is painted white before the list view is added to
        // it.
        ivShadow.visibility = View.GONE
        container.setBackgroundColor(rgActivity.color(R.color.jike_background_white))
        val rv = object : LoadMoreListView<Topic, TopicListResponse>(rgActivity) {
            // loadKey is passed through unchanged as the page cursor, so paging state lives
            // entirely in the list view.
            override fun requestPage(loadKey: Any?): Observable<TopicListResponse> {
                // The null case is reported as an error Observable rather than thrown, so the
                // failure reaches the list's subscriber instead of crashing the caller.
                if (category == null) return Observable.error(NullPointerException("DcTopicCategoryRankDto can't be null"))
                return TopicApi.listDiscoveryTopics(category!!.alias, loadKey)
            }
        }
        // Passing the fragment lets the adapter build every row through createTopicViewHolder,
        // which reads this fragment's category.
        adapter = TopicDiscoverListAdapter(R.layout.list_item_search_topic_discover, this)

        rv.setAdapter(adapter)
        container.addView(rv)
        // Storing the list view here is what makes loadContent and topicListView work; before
        // initView both see null.
        recyclerView = rv
    }

    /**
     * Casts the fragment's adapter to ItemList to act as the holder's host, so adapter must
     * already be set, as it is in initView.
     */
    private fun createTopicViewHolder(parent: ViewGroup, @LayoutRes layoutId: Int): TopicDiscoverViewHolder {
        return object : TopicDiscoverViewHolder(ViewUtils.inflate(layoutId, parent), adapter as ItemList<*>) {
            override fun onBind(topic: Topic?, item: Topic, i: Int) {
                super.onBind(topic, item, i)
                // The tracked flag lives on the Topic object, so rebinding the same item while
                // scrolling sends the view event only once per object.
                if (!item.tracked) {
                    item.tracked = true
                    ServiceHub.getStatService().trackViewWithMap(item, "vertical_topic_received_individual",
                            mapOf("category" to category?.name))
                }
            }

            /**
             * The base parameters are copied into a mutable map first, so any base entry named
             * type, topic_name or category is overwritten by these values. A null category becomes
             * an empty string here.
             */
            override val extraParams: Map<String, Any> get() {
                return super.extraParams.toMutableMap().apply {
                    putAll(mapOf(
                            "type" to "topic_detail",
                            "topic_name" to data.content,
                            "category" to category?.name.orEmpty()
                    ))
                }
            }

            override val eventName: String get() {
                return currentPageName
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_search_topic
    }


    override fun loadContent() {
        // The list state is reset and a refresh is started; nothing happens if no recycler view
        // exists yet.
        this.recyclerView?.apply {
            resetAfterLoad(true)
            refresh()
        }
    }

    /**
     * The safe cast returns null when no list view has been created yet.
     */
    fun topicListView(): LoadMoreRecyclerView<Topic>? {
        return recyclerView as? LoadMoreRecyclerView<Topic>
    }

    /**
     * Placeholder and real rows both use the same holder type and itemLayout, so placeholders take
     * the same layout as loaded topics.
     */
    class TopicDiscoverListAdapter(itemLayout: Int,
                                   private val fragment: TopicDiscoverListFragment) : TopicAdapter(itemLayout) {
        override fun createPlaceholderHolder(parent: ViewGroup): BaseTopicViewHolder {
            return createTopicHolder(parent)
        }

        override fun createItemHolder(parent: ViewGroup): BaseTopicViewHolder {
            return createTopicHolder(parent)
        }

        protected fun createTopicHolder(parent: ViewGroup): TopicDiscoverViewHolder =
                fragment.createTopicViewHolder(parent, itemLayout)
    }

    override fun isLoadOnVisible(): Boolean {
        return true
    }

}
