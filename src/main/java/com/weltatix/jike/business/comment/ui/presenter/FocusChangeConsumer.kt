/*
 * Turns values from the input's focus stream, which must be Booleans, into keyboard actions.
 * Gaining focus asks the presenter to show the keyboard, which it skips when login is needed, and
 * losing focus hides the keyboard.
 */
package com.weltatix.jike.business.comment.ui.presenter

import com.weltatix.jike.core.util.KeyboardUtil
import com.weltatix.jike.view.widget.input.InputLayout
import io.reactivex.functions.Consumer

internal class FocusChangeConsumer(private val inputLayout: InputLayout, private val presenter: CommentInputPresenter, private val withPicture: Boolean) : Consumer<Any> {

    override fun accept(focus: Any) {
        onFocusChanged(focus as Boolean)
    }

    private fun onFocusChanged(focus: Boolean?) {
        if (focus!!) {
            presenter.showKeyboardIfAllowed()
        } else {
            KeyboardUtil.hideKeyboard(inputLayout)
        }
    }
}
