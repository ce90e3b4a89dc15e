/*
 * Drives an answer editor as a flat list that alternates text blocks (PlainItem, view type 2) and
 * pictures (TextItem, view type 1), starting with one empty text block. Pictures arrive through
 * addItems. Text edits are written back into the items by the text holders. A delete key pressed
 * at the start of a text block arrives as a TextAppendEvent; after the user confirms, the
 * preceding picture is removed and the block's text is merged upward. The adapter is registered on
 * the event bus only while it is attached to a RecyclerView. allText and pictures read the current
 * list back out.
 */
package com.weltatix.jike.business.question.ui.richtext.edit

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.weltatix.jike.business.question.answer.TextItem
import com.weltatix.jike.business.question.answer.PlainItem
import com.weltatix.jike.business.question.answer.KeyedItem
import com.weltatix.jike.business.question.event.TextAppendEvent
import com.weltatix.jike.core.util.ContextUtils
import com.weltatix.jike.global.bus.ContextProvider
import com.weltatix.jike.global.bus.EventBusHelper
import com.weltatix.jike.helper.DialogUtil
import io.belvinor.jellow.R
import org.greenrobot.eventbus.Subscribe

class AnswerEditAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), ContextProvider {
    private var removeListener: ((Int) -> Unit)? = null
    /**
     * This list is the single source for positions, view types and counts, so every change to it
     * must be followed by a matching notify call.
     */
    val items: MutableList<KeyedItem> = arrayListOf()

    var onDeleteListener
        get() = removeListener
        set(value) {
            removeListener = value
        }

    /**
     * Joins the text of every non-empty text block in list order with no separator and skips
     * pictures, so blocks "a", "" and "b" give "ab".
     */
    val allText: String
        get() {
            val count = itemCount
            return StringBuilder().apply {
                for (i in 0 until count) {
                    if (items[i] is PlainItem) {
                        var text = items[i] as PlainItem
                        if (!TextUtils.isEmpty(text.text)) {
                            append(text.text)
                        }
                    }
                }
            }.toString()
        }

    /**
     * Collects the picture items in list order, which is the same order they appear in the editor.
     */
    val pictures: List<TextItem>
        get() {
            val count = itemCount
            val list = mutableListOf<TextItem>()

            for (i in 0 until count) {
                if (items[i] is TextItem) {
                    list.add(items[i] as TextItem)
                }
            }
            return list
        }

    /**
     * The list starts with one empty text block, so position 0 is always a text block until it is
     * removed.
     */
    init {
        items.add(PlainItem())
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // Registering here is what lets onEvent receive TextAppendEvent. The registration is
        // undone in onDetachedFromRecyclerView.
        EventBusHelper.register(this)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        EventBusHelper.unregister(this)
    }

    // view types: 1 is a picture, 2 is plain text
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            1 ->
                AnswerEditImageViewHolder(LayoutInflater.from(viewGroup.context)
                        .inflate(R.layout.list_item_answer_rich_image, viewGroup, false))

            2 ->
                AnswerEditTextViewHolder(LayoutInflater.from(viewGroup.context)
                        .inflate(R.layout.list_item_answer_edit_text, viewGroup, false))

            else -> throw IllegalStateException("unknown answer rich type")
        }
    }

    override fun onBindViewHolder(vh: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            1 -> {
                val holder = vh as AnswerEditImageViewHolder
                holder.loadImage(items[position] as TextItem)
            }
            2 -> {
                val holder = vh as AnswerEditTextViewHolder
                // The last flag is set before bind because bind calls updateHint, and that method
                // reads the flag.
                holder.setLast(position == itemCount - 1)
                holder.bind(items[position] as PlainItem, position)
            }
        }
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        // The EditText is disabled and then enabled again each time it is attached to the window.
        if (holder is AnswerEditTextViewHolder) {
            holder.etContent.let {
                it.isEnabled = false
                it.isEnabled = true
            }
        }
    }

    /**
     * A partial update with a payload only refreshes the last flag and the hint. It does not reset
     * the text, and if the block is now the last one it opens the keyboard. Without a payload, the
     * full bind runs.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: List<Any>) {
        if (payloads.isNullOrEmpty()) {
            onBindViewHolder(holder, position)
        } else {
            if (holder is AnswerEditTextViewHolder) {
                val last = position == itemCount - 1
                holder.setLast(last)
                holder.updateHint(position)
                if (last) {
                    holder.showKeyboard()
                }
            }
        }
    }

    override fun getItemCount() = items.size

    override fun getItemViewType(position: Int): Int {
        return when {
            items[position] is TextItem -> 1
            items[position] is PlainItem -> 2
            else -> throw IllegalStateException("unknown answer rich type")
        }
    }

    fun addItems(data: List<KeyedItem>) {
        items.addAll(data)
        // The payload triggers the partial bind on the first text block, so it recomputes its hint
        // now that it is no longer the only block.
        notifyItemChanged(0, Any())
        // With one existing block and two added items, the count becomes 3 and the insertion is
        // reported at position 1 with a size of 2.
        notifyItemRangeInserted(itemCount - data.size, data.size)
    }

    @Subscribe
    fun onEvent(event: TextAppendEvent) {
        // The offset is the position of the text block where delete was pressed. Position 0 has no
        // picture before it, so that event is ignored.
        if (event.offset < 1) {
            return
        }
        DialogUtil.showConfirmDialog(ContextUtils.getActivity(context), "确认要删除图片吗？", "删除", {
            //删除动作
            onDeleteListener?.invoke(event.offset - 1)
            // This removes the picture just before the text block and the block itself. For items
            // [text0, pic1, text2] with offset 2, positions 1 and 2 are removed, leaving [text0].
            items.subList(event.offset - 1, event.offset + 1).clear()
            notifyItemRangeRemoved(event.offset - 1, 2)
            if (!TextUtils.isEmpty(event.appendText)) {
                // The leftover text is appended to the text block that preceded the removed
                // picture.
                val item = items[event.offset - 2] as PlainItem
                item.text = StringBuilder().apply {
                    if (!TextUtils.isEmpty(item.text)) {
                        append(item.text).append("\n")
                    }
                    append(event.appendText)
                }.toString()
                notifyItemChanged(event.offset - 2)
            }
            // The item that is now last is rebound, so its last flag and hint reflect the shorter
            // list.
            notifyItemChanged(itemCount - 1)
        })
    }

    override fun getHostContext(): Context = context

}
