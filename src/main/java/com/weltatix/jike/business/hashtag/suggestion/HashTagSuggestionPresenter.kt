/*
 * Watches the input and, once typing pauses for 300 ms, sends the text with the chosen topic id to
 * HashTagApi. The suggestions show in a horizontal list that hides when empty. switchMap drops the
 * result of an older request once newer text arrives. Tapping a suggestion replaces the partial
 * tag before the caret and clears the list, and updateTopic only changes the topic id used by
 * later requests.
 */
package com.weltatix.jike.business.hashtag.suggestion

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import butterknife.ButterKnife
import com.jakewharton.rxbinding2.widget.RxTextView
import com.weltatix.jike.data.server.meta.hashtag.HashTag
import com.weltatix.jike.data.server.meta.topic.Topic
import com.weltatix.jike.model.api.HashTagApi
import com.weltatix.jike.view.widget.HighlightEditText
import io.belvinor.android.sdk.attr.dip
import io.belvinor.jellow.R
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

/**
 * Suggests hashtags for the text being written: the typed content (and the topic picked for it)
 * is sent, the suggestions show in a panel under the input, and picking one puts the tag at the
 * caret, in place of the "#..." typed just before it.
 */
class HashTagSuggestionPresenter(view: View) {

    @BindView(R.id.et_input)
    lateinit var etInput: HighlightEditText

    @BindView(R.id.lay_hash_tag_suggestion)
    lateinit var layHashTagSuggestion: View

    @BindView(R.id.rv_hash_tag_suggestion)
    lateinit var rvHashTagSuggestion: RecyclerView

    /**
     * Read when each request starts, so a topic change affects the next text change, not the
     * suggestions already shown.
     */
    private var chosenTopicId: String? = null
    private val adapter = SuggestionAdapter { insertTag(it) }

    init {
        // Binding must come first, because the lateinit views are used right after it.
        ButterKnife.bind(this, view)
        rvHashTagSuggestion.layoutManager = LinearLayoutManager(view.context, RecyclerView.HORIZONTAL, false)
        rvHashTagSuggestion.adapter = adapter
        // Hidden until a non-empty suggestion list arrives.
        layHashTagSuggestion.visibility = View.GONE

        // A null editable counts as empty text. distinctUntilChanged drops text equal to the last
        // text passed on, so text changed and changed back within the pause sends no request.
        RxTextView.afterTextChangeEvents(etInput)
                .debounce(300, TimeUnit.MILLISECONDS)
                .map { it.editable()?.toString() ?: "" }
                .distinctUntilChanged()
                .switchMap { content ->
                    if (content.isBlank()) {
                        // Blank text clears the panel without a request.
                        io.reactivex.Observable.just(emptyList())
                    } else {
                        // A failed request becomes an empty list inside switchMap, so one failure
                        // never ends the text subscription. Results are moved to the main thread
                        // before the views are touched.
                        HashTagApi.fetchHashTagSuggestions(content, chosenTopicId)
                                .onErrorReturnItem(emptyList())
                    }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { showSuggestions(it) }
    }

    fun updateTopic(topic: Topic?) {
        chosenTopicId = topic?.id
    }

    private fun showSuggestions(tags: List<HashTag>) {
        adapter.tags = tags
        adapter.notifyDataSetChanged()
        layHashTagSuggestion.visibility = if (tags.isEmpty()) View.GONE else View.VISIBLE
    }

    private fun insertTag(tag: HashTag) {
        val text = etInput.text
        // selectionStart gives -1 when there is no selection, and that is clamped to 0.
        val caret = etInput.selectionStart.coerceAtLeast(0)
        // A "#word" typed right before the caret is the start of this tag and is replaced by it.
        val hashIndex = text.lastIndexOf('#', caret - 1)
        // Example: with "hi #ko" and the caret at 6, the '#' is at 3 and "#ko" holds no
        // whitespace, so 3..6 becomes the tag plus a space. With "#a b" and the caret at 4, the
        // slice holds a space, so the tag is inserted at the caret. With the caret at 0 no '#' is
        // found.
        val start = if (hashIndex >= 0 && text.substring(hashIndex, caret).none { it.isWhitespace() }) hashIndex else caret
        text.replace(start, caret, tag.content + " ")
        // The panel hides at once. The edit above changes the text, so new suggestions are
        // requested after the pause.
        showSuggestions(emptyList())
    }

    /**
     * Each row is a padded TextView created in code, and showSuggestions swaps the whole list and
     * redraws it.
     */
    private class SuggestionAdapter(private val onPick: (HashTag) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        var tags: List<HashTag> = emptyList()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val textView = TextView(parent.context).apply {
                val padding = parent.context.dip(10)
                setPadding(padding, padding, padding, padding)
            }
            return object : RecyclerView.ViewHolder(textView) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val tag = tags[position]
            (holder.itemView as TextView).text = tag.content
            // The listener captures the tag of this bind, so a recycled row always picks what it
            // currently shows.
            holder.itemView.setOnClickListener { onPick(tag) }
        }

        override fun getItemCount(): Int = tags.size
    }
}
