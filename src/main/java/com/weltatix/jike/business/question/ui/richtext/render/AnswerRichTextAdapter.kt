/*
 * Flattens an answer's rich-text blocks into a list of text and picture items and shows them in a
 * RecyclerView, optionally after one header view. setAnswer rebuilds the list and refreshes
 * everything. getItemViewType and onBindViewHolder map adapter positions to list indexes by
 * skipping the header slot, and onCreateViewHolder builds the matching holder for each type.
 * setHeader does not notify the list by itself.
 */
package com.weltatix.jike.business.question.ui.richtext.render

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.weltatix.jike.business.question.answer.KeyedItem
import com.weltatix.jike.business.question.answer.PictureAnswerItem
import com.weltatix.jike.business.question.answer.TextAnswerItem
import com.weltatix.jike.business.question.ui.richtext.base.BaseAnswerViewHolder
import com.weltatix.jike.data.server.meta.type.message.Answer
import io.belvinor.jellow.R

class AnswerRichTextAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val data = ArrayList<KeyedItem>()

    companion object {
        const val TYPE_HEADER = -1
        const val TYPE_TEXT = 0
        const val TYPE_PIC = 1
    }

    private var header: View? = null

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
        // The header holder wraps the one stored view. getItemViewType returns TYPE_HEADER only
        // when header is non-null, so the !! holds for positions it produces.
        TYPE_HEADER -> object : RecyclerView.ViewHolder(header!!) {}
        TYPE_TEXT -> {
            val view = LayoutInflater.from(viewGroup.context)
                    .inflate(R.layout.list_item_answer_rich_text, viewGroup, false)
            AnswerRenderTextViewHolder(view)
        }
        TYPE_PIC -> {
            val view = LayoutInflater.from(viewGroup.context)
                    .inflate(R.layout.list_item_answer_rich_image, viewGroup, false)
            AnswerRenderImageViewHolder(view)
        }
        else -> throw IllegalStateException("unknown answer rich type")
    }

    override fun onBindViewHolder(vh: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            TYPE_TEXT, TYPE_PIC -> {
                // This casts to the shared base type so any item can be bound. Holder and item
                // always match, because both the created holder and the bound item come from the
                // same getItemViewType result.
                val answerHolder = vh as BaseAnswerViewHolder<KeyedItem>
                answerHolder.setItem(data[getDataPosition(position)])
            }
            TYPE_HEADER -> {

            }
            else -> {

            }
        }
    }

    override fun getItemCount(): Int =
            data.size + if (hasHeader()) 1 else 0

    fun setHeader(header: View) {
        this.header = header
    }

    private fun hasHeader(): Boolean =
            header != null

    private fun getDataPosition(position: Int): Int {
        val hasHeader = hasHeader()
        // With a header, position 0 is the header, so adapter position 3 maps to data index 2.
        return if (hasHeader) position - 1 else position
    }

    override fun getItemViewType(position: Int): Int {
        val hasHeader = hasHeader()
        if (hasHeader && position == 0) {
            return TYPE_HEADER
        }

        val item = data[getDataPosition(position)]
        return when (item) {
            is PictureAnswerItem -> TYPE_PIC
            is TextAnswerItem -> TYPE_TEXT
            else -> throw IllegalStateException("unknown answer rich type")
        }
    }

    fun setAnswer(answer: Answer) {
        data.clear()
        answer.richTextContent.run {
            blocks.forEach {
                // A block with no entity ranges becomes a text item. Otherwise only the first
                // range's entity is read, and if its key is missing from entityMap the block is
                // dropped.
                if (it.entityRanges.isEmpty()) {
                    data.add(TextAnswerItem(answer, it.text))
                } else {
                    val entity = entityMap[it.entityRanges[0].key]
                    entity?.run {
                        // The qualified this is needed here: inside entity?.run, a bare data
                        // resolves to the entity's own field, not to the adapter's list.
                        this@AnswerRichTextAdapter.data.add(PictureAnswerItem(answer, data.pictureUrl))
                    }
                }
            }
        }

        // A full refresh is used because the list was rebuilt from scratch.
        notifyDataSetChanged()
    }
}
