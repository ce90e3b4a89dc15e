/*
 * Editor row for one text block. Typing is written back into the bound PlainItem, and a
 * MarkerEvent is posted for each change. A delete key pressed with the cursor at the start of any
 * block after the first posts a TextAppendEvent, which the adapter handles. The adapter calls
 * setLast before bind or updateHint, so the hint appears only when the editor holds a single
 * block.
 */
package com.weltatix.jike.business.question.ui.richtext.edit

import io.belvinor.jellow.R

import android.text.Editable
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import butterknife.BindView
import com.jakewharton.rxbinding2.internal.AnyToUnit
import com.jakewharton.rxbinding2.view.RxView
import com.weltatix.jike.business.question.answer.PlainItem
import com.weltatix.jike.business.question.event.MarkerEvent
import com.weltatix.jike.business.question.event.TextAppendEvent
import com.weltatix.jike.business.question.ui.richtext.base.BaseAnswerViewHolder
import com.weltatix.jike.core.lifecycle.SimpleTextWatcher
import com.weltatix.jike.core.util.KeyboardUtil
import com.weltatix.jike.global.bus.EventBusHelper

class AnswerEditTextViewHolder(itemView: View) : BaseAnswerViewHolder<PlainItem>(itemView) {
    @BindView(R.id.et_content)
    lateinit var etContent: EditText
    /**
     * The adapter position from the last bind. It is sent in TextAppendEvent, so the adapter can
     * find the picture above this block.
     */
    private var position: Int = 0
    private var isLast = true
    private val textWatcher = TextChangeWatcher()

    init {
        // The watcher is attached only while the field has focus, so the setText in bind on an
        // unfocused row never triggers a write-back or a MarkerEvent.
        RxView.focusChanges(etContent)
                .subscribe {
                    if (it) {
                        etContent.addTextChangedListener(textWatcher)
                    } else {
                        etContent.removeTextChangedListener(textWatcher)
                    }
                }

        // The watcher is also dropped when the row leaves the window.
        RxView.detaches(itemView).map(AnyToUnit).subscribe {
            etContent.removeTextChangedListener(textWatcher)
        }

        etContent.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_DEL
                    && event.action == KeyEvent.ACTION_DOWN
                    && etContent.selectionStart == 0) {
                // The first block has no picture before it, so it posts nothing. Returning false
                // lets the EditText still handle the key normally.
                if (position > 0) {
                    EventBusHelper.post(TextAppendEvent(position, etContent.text.toString()))
                }
            }
            false
        }
    }

    fun bind(item: PlainItem, position: Int) {
        super.setItem(item)
        this.position = position
        updateHint(position)
        etContent.setText(item.text)
        etContent.moveCursorToEnd()
    }

    fun updateHint(index: Int) {
        // Only a single remaining block gets the hint. Any block that is not first, or not last,
        // is cleared.
        if (index == 0 && isLast) {
            etContent.hint = "填写你的回答"
        } else {
            etContent.hint = ""
        }
    }

    fun setLast(last: Boolean) {
        isLast = last
    }

    fun showKeyboard() {
        // Posting defers the request until the view has been laid out, so the keyboard can attach
        // to it.
        etContent.post {
            KeyboardUtil.showKeyboard(etContent)
            etContent.moveCursorToEnd()
        }
    }

    private fun commitText() {
        // Writes the whole field into the bound item. Nothing happens if no item has been bound
        // yet.
        item?.let {
            it.text = etContent.text.toString()
            EventBusHelper.post(MarkerEvent())
        }
    }

    private fun EditText.moveCursorToEnd() = this.setSelection(text.length)

    private inner class TextChangeWatcher : SimpleTextWatcher() {
        override fun afterTextChanged(s: Editable?) {
            commitText()
        }
    }
}
