/*
 * Manages the post's topic picker. Suggested topics tapped in the view and topics returned from
 * the search screen both reach topicSubject, and a tap in the view also logs a click with the
 * stats service. observeChanges keeps the last topic and drops repeats. For each real change it
 * pushes an (old, new) pair to pairSubject, which observeChangePairs exposes as a read-only
 * stream. Topic.NONE stands for no topic and maps to a null output.
 */
package com.weltatix.jike.business.personalupdate.create.ui.input

import android.content.Intent
import androidx.lifecycle.LifecycleOwner
import com.weltatix.jike.business.personalupdate.create.ui.Converter
import com.weltatix.jike.business.personalupdate.create.ui.TopicPickerView
import com.weltatix.jike.business.personalupdate.nav.PersonalUpdateParams
import com.weltatix.jike.business.search.model.SearchParam
import com.weltatix.jike.business.search.ui.SearchActivity
import com.weltatix.jike.business.search.ui.SearchSingleModeActivity
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.contract.PageTrack
import com.weltatix.jike.core.transfer.IntentResultHelper
import com.weltatix.jike.core.util.ContextUtils
import com.weltatix.jike.data.server.meta.topic.Topic
import com.weltatix.jike.global.bus.EventBusHelper
import com.weltatix.jike.helper.bindLifecycle
import io.belvinor.android.sdk.attr.bundleOf
import io.belvinor.jellow.R
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class TopicPresenter(private val topicPicker: TopicPickerView
                     , private val lifecycleOwner: LifecycleOwner
                     , private val hasQuestionFunc: () -> Boolean
                     , private val suggestionParamsFunc: () -> Map<String, Any?>
                     , private val pageNameFunc: () -> String) : Converter<Topic, Topic?> {
    private val topicSubject = PublishSubject.create<Topic>()
    private val pairSubject = PublishSubject.create<Pair<Topic, Topic>>()
    /**
     * This field is changed only inside observeChanges, so both the output and the pair stream
     * depend on that stream having a subscriber.
     */
    private var topic = Topic.NONE

    private val selectedTopic: Topic? get() = if (topic == Topic.NONE) null else topic

    override val output get() = selectedTopic

    override fun setInput(t: Topic) {
        topicPicker.setTopic(t)
        topicSubject.onNext(t)
    }

    init {
        topicPicker.topicSelections().bindLifecycle(lifecycleOwner)
                .subscribe {
                    topicSubject.onNext(it)
                    ServiceHub.statService.trackClickArgs(PageTrack.of("post_tag_recommend", pageNameFunc())
                            .addParams(mapOf("content_id" to it.id, "content_type" to "TOPIC", "content" to it.content, "source" to it.source)))
                }

        topicPicker.clicks().bindLifecycle(lifecycleOwner)
                .subscribe {
                    openSearch()
                }
    }

    fun observeChanges(): Observable<Topic> {
        return topicSubject.filter {
            val changed = this.topic != it
            if (changed) {
                // The pair is emitted while the predicate is still running, so pair listeners get
                // (NONE, A) before subscribers of observeChanges receive A.
                pairSubject.onNext(this.topic to it)
                this.topic = it
            }
            return@filter changed
        }
    }

    fun observeChangePairs(): Observable<Pair<Topic, Topic>> {
        return pairSubject.hide()
    }

    fun setTopics(topics: List<Topic>) {
        topicPicker.setTopics(topics)
    }

    fun openSearch() {
        // Nothing happens when the picker's context does not yield an AppCompatActivity.
        val activity = ContextUtils.getAppCompatActivity(topicPicker.view.context) ?: return
        @Suppress("UNCHECKED_CAST")
        EventBusHelper.postSticky(PersonalUpdateParams(HashMap(suggestionParamsFunc()) as HashMap<String, Any>))
        val searchParam = SearchParam.builder(SearchParam.SearchTab.INTERACT)
                .setMyOnly(true)
                .setShowBack(false)
                .setCustomTitle(activity.getString(R.string.search_hint_topic_tab))
                .setWithEmpty(hasQuestionFunc())
                .build()
        val targetClazz =
                if (searchParam.withEmpty) SearchSingleModeActivity::class.java
                else SearchActivity::class.java

        // A topic returned under "topic" goes through setInput, which updates the picker and the
        // stream. A result without a topic leaves both unchanged.
        IntentResultHelper(activity).requestResult(Intent(activity, targetClazz)
                .putExtras(bundleOf(Pair("searchOption", searchParam))))
                .bindLifecycle(lifecycleOwner)
                .subscribe { bundle ->
                    bundle.getParcelable<Topic>("topic")
                            ?.apply { setInput(this) }
                }
    }

    // The names the create-post presenter uses.
    fun changes(): Observable<Topic> = observeChanges()

    fun updateTopic(t: Topic) = setInput(t)

    /**
     * Java callers see this method as selectedTopicOrNull.
     */
    @JvmName("selectedTopicOrNull")
    fun getSelectedTopic(): Topic? = output

    fun topicTransitions(): Observable<Pair<Topic, Topic>> = observeChangePairs()
}
