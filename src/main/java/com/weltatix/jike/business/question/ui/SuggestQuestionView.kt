/*
 * Shows question search results in a load-more list that it creates and adds to the given root
 * view. setQuery stores the text and refreshes the list, and each page request searches with the
 * stored query. Every adapter data change calls onDataChanged, which is empty here so subclasses
 * can react to new results. checkTitleExists runs a separate search, bound to the hosting
 * activity's lifecycle, and reports whether any result has exactly the given title.
 */
package com.weltatix.jike.business.question.ui

import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import com.weltatix.jike.core.util.ContextUtils
import com.weltatix.jike.core.util.ViewUtils
import com.weltatix.jike.data.server.meta.type.message.Question
import com.weltatix.jike.helper.bindLifecycle
import com.weltatix.jike.model.api.QuestionApi
import com.weltatix.jike.ui.adapter.BaseListAdapter
import com.weltatix.jike.view.LoadMoreRecyclerView
import io.belvinor.jellow.R
import io.reactivex.functions.Consumer
import io.reactivex.Observable

/**
 * 问题搜索结果的view
 */
open class SuggestQuestionView(rootView: ViewGroup) {
    private val context = rootView.context
    private var query = ""

    private val suggestAdapter = object : BaseListAdapter<SuggestQuestionViewHolder, Question>(SuggestQuestionViewHolder::class.java) {
        // super runs first, so onDataChanged sees the adapter's updated data.
        override fun notifyDataChanged() {
            super.notifyDataChanged()
            this@SuggestQuestionView.onDataChanged()
        }

        override fun createItemHolder(parent: ViewGroup): SuggestQuestionViewHolder? {
            return ViewUtils.inflate(R.layout.list_item_suggestion_question, parent).let { SuggestQuestionViewHolder(it, this) }
        }
    }

    private val questionList = object : LoadMoreRecyclerView<Question>(context) {
        override fun requestPageAt(first: Int): Observable<List<Question>> = QuestionApi.searchQuestions(query).map { it }
    }.also {
        it.adapter = suggestAdapter
        rootView.addView(it)
    }

    fun setQuery(text: String) {
        // This is assigned before refresh because requestPageAt reads the field when each request
        // is built.
        query = text
        questionList.refresh()
    }

    /**
     * Precondition: the root view's context must resolve to an activity that is a LifecycleOwner,
     * or the cast throws.
     */
    fun checkTitleExists(title: String, existAction: (Boolean) -> Unit) {
        QuestionApi.searchQuestions(title)
                .bindLifecycle(ContextUtils.getActivity(context) as LifecycleOwner)
                .subscribe(QuestionTitleCheckConsumer(title, existAction))
    }

    /**
     * 收到search结果时调用该方法
     */
    open fun onDataChanged() {
    }

    private class QuestionTitleCheckConsumer(private val title: String,
                                             private val existAction: (Boolean) -> Unit) : Consumer<MutableList<Question>> {
        override fun accept(list: MutableList<Question>) {
            // The match is exact String equality, so "Why?" does not match "why?". An empty result
            // list reports false.
            list.any { it.title == title }.let(existAction)
        }
    }
}
