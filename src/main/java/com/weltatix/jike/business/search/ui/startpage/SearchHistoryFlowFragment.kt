/*
 * Shows search keyword tags on the start page. Past keywords for the current searchOption come
 * from the local database. On the integrated tab, when not limited to myOnly, suggestion words
 * also come from ConfigApi. Both sources go through createTagView, which adds a tag to a
 * FlowLayout and posts a TopicSuggestion event on click. The container starts transparent and
 * fades in once suggestions finish, or once history finishes when no suggestions are used. The
 * close icon deletes the stored history for this option and hides the history section.
 */
package com.weltatix.jike.business.search.ui.startpage

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import butterknife.BindView
import com.jakewharton.rxbinding2.view.RxView
import com.weltatix.jike.business.search.event.TopicSuggestion
import com.weltatix.jike.business.search.model.SearchParam
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.contract.PageTrack
import com.weltatix.jike.core.click.view.DrawableDaTextView
import com.weltatix.jike.data.server.meta.configs.SearchSuggestionTopic
import com.weltatix.jike.global.bus.EventBusHelper
import com.weltatix.jike.helper.bindLifecycle
import com.weltatix.jike.helper.CountFormatter
import com.weltatix.jike.model.api.ConfigApi
import com.weltatix.jike.model.room.RgAppDatabase
import com.weltatix.jike.view.widget.ViewAnimUtils
import com.weltatix.jike.widget.feedback.GradualMaskFeedback
import com.weltatix.jike.widget.feedback.TouchFeedback
import com.weltatix.jike.widget.view.FlowLayout
import com.weltatix.jike.widget.view.ViewDecorator
import io.belvinor.android.sdk.attr.color
import io.belvinor.android.sdk.attr.dip
import io.belvinor.android.sdk.attr.dimensionPixelSize
import io.belvinor.android.sdk.core.view.setDrawableLeft
import io.belvinor.android.sdk.core.view.setVisibleOrGone
import io.belvinor.jellow.R
import io.reactivex.disposables.Disposable

class SearchHistoryFlowFragment : SearchStartPageFragment() {

    /**
     * Kept so that a new history query can dispose the previous one before its tags are cleared.
     */
    private var historyDisposable: Disposable? = null
    private val fadeDuration = 400

    @BindView(R.id.lay_search_history)
    lateinit var laySearchHistory: ViewGroup
    @BindView(R.id.iv_close)
    lateinit var ivClose: ImageView
    @BindView(R.id.lay_container_history)
    lateinit var layContainerHistory: FlowLayout
    @BindView(R.id.tv_suggestion_title)
    lateinit var tvSuggestionTitle: TextView
    @BindView(R.id.lay_container_suggestion)
    lateinit var layContainerSuggestion: FlowLayout

    override fun initView(view: View) {
        // Starts invisible, and loadSuggestions or loadHistory fades it in when their stream ends.
        layContainer.alpha = 0f
        // Each close click runs removeHistory, and only after that emits are the history tags
        // removed and the section hidden through updateHistoryVisibility.
        RxView.clicks(ivClose)
                .doOnNext { RgAppDatabase.obtainDatabase().getSearchHelper().removeHistory(searchOption)
                        .doOnNext { layContainerHistory.removeAllViews();updateHistoryVisibility() }
                        .bindLifecycle(this)
                        .subscribe()
                }
                .bindLifecycle(this)
                .subscribe()
        refreshContent()
    }

    private fun refreshContent() {
        // Suggestions apply only to integrated search not limited to myOnly, and otherwise their
        // title and container are gone.
        val useSuggestion = isIntegratedSearch()
        tvSuggestionTitle.setVisibleOrGone { useSuggestion }
        layContainerSuggestion.setVisibleOrGone { useSuggestion }
        if (useSuggestion) {
            loadSuggestions()
        }
        loadHistory()
    }

    private fun loadSuggestions() {
        // Empty suggestion lists are filtered out, so nothing is tracked or drawn for them, but
        // doFinally still fades the container in when the stream completes or fails.
        ConfigApi.getSearchSuggestionWords()
                .filter { it.isNotEmpty() }
                .doOnNext {
                    // Sends one view event per non-empty list, with every non-null eventString
                    // joined by ", ".
                    ServiceHub.statService.trackViewArgs(PageTrack.FACTORY.of("search_suggestion_words",
                            currentPageName).addParam("suggestion_word" to it
                            .mapNotNull { it.eventString() }
                            .joinToString(", ")))
                    // The list position becomes the tag's index and is later sent as card_num on
                    // click.
                    it.mapIndexed { index, topic ->
                        createTagView(topic, index, layContainerSuggestion, true)
                    }
                }
                .doFinally { ViewAnimUtils.fadeIn(layContainer, fadeDuration) }
                .bindLifecycle(this)
                .subscribe()
    }

    private fun loadHistory() {
        // Disposing first keeps an older query from adding tags into the freshly cleared
        // container.
        historyDisposable?.dispose()
        layContainerHistory.removeAllViews()
        historyDisposable = RgAppDatabase.obtainDatabase().getSearchHelper().queryHistory(searchOption).doOnNext {
            it.forEach { record ->
                createTagView(SearchSuggestionTopic(record.keyword), -1, layContainerHistory, false)
            }
        }.doFinally {
            updateHistoryVisibility()
            // Fades in here only when no suggestions are loaded, since loadSuggestions fades in
            // otherwise; the alpha check skips the fade once the container is fully shown.
            if (!isIntegratedSearch() && layContainer.alpha < 1) {
                ViewAnimUtils.fadeIn(layContainer, fadeDuration)
            }
        }.bindLifecycle(this).subscribe()
    }

    private fun createTagView(topic: SearchSuggestionTopic, index: Int, group: ViewGroup, shouldTrack: Boolean) {
        val tv = DrawableDaTextView(rgActivity)
        tv.layoutParams = FlowLayout.FlowLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
        tv.gravity = Gravity.CENTER
        tv.text = CountFormatter.ellipsize(topic.word, 15, 15)

        // 如果 topic.isHot(), 加上 hot icon
        if (topic.isHot()) {
            tv.setDrawableLeft(R.drawable.ic_common_hot, null, activity!!.dip(6f))
        }
        // 按照 type 来染色
        if (topic.type == "MORE") {
            tv.setTextColor(rgActivity.color(R.color.jike_red))
            ViewDecorator.newCornerFill(R.color.red_ar10).setRadius(6f).bind(tv)
        } else {
            tv.setTextColor(rgActivity.color(R.color.jike_text_search))
            ViewDecorator.newCornerFill(R.color.jike_item_dark_gray).setRadius(6f).bind(tv)
        }

        val padding = rgActivity.dimensionPixelSize(R.dimen.jike_list_common_padding)
        // Hot tags use an 11dp left padding, while every other side uses the common list padding.
        val paddingLeft = if (topic.isHot()) activity!!.dip(11) else padding
        tv.setPadding(paddingLeft, tv.paddingTop, padding, tv.paddingBottom)

        val container = FrameLayout(rgActivity)
        // The tag sits in a FrameLayout at a fixed 36dp height, and that wrapper, not the tag, is
        // what the FlowLayout holds.
        container.addView(tv, FrameLayout.LayoutParams.WRAP_CONTENT, activity!!.dip(36f))
        val radius = activity!!.dip(6f)

        // The mask feedback uses the same 6dp radius as the background corners.
        TouchFeedback.attachTouchFeedback(tv, GradualMaskFeedback(radius))
        group.addView(container)

        // Every click posts a TopicSuggestion for this topic. Suggestion tags also send their
        // eventString, position and lowercased type.
        RxView.clicks(tv).doOnNext {
            if (shouldTrack) {
                ServiceHub.statService.trackClickArgs(PageTrack.FACTORY.of("search_suggestion_words",
                        currentPageName).addParams(mapOf("suggestion_word" to topic.eventString(), "card_num" to
                        index, "type" to topic.type.toLowerCase())))
            }
            EventBusHelper.post(TopicSuggestion(topic, rgActivity))
        }.bindLifecycle(this).subscribe()
    }

    private fun updateHistoryVisibility() {
        // The history section shows only while at least one tag exists, so clearing it and an
        // empty query both hide it.
        val useHistory = layContainerHistory.childCount > 0
        layContainerHistory.setVisibleOrGone { useHistory }
        laySearchHistory.setVisibleOrGone { useHistory }
    }

    private fun isIntegratedSearch(): Boolean {
        return SearchParam.SearchTab.INTEGRATED == searchOption.tab && !searchOption.myOnly
    }

    override fun loadData() {
        super.loadData()
        // Reloads history after the base loading; loadHistory disposes the earlier query and
        // clears old tags first.
        loadHistory()
    }

    override fun getLayoutRes() = R.layout.layout_search_flowlayout
}
