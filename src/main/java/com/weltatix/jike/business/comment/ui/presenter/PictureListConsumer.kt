/*
 * Puts the first picked picture path into the input. An empty list changes nothing, and a value
 * that is not a list fails the cast.
 */
package com.weltatix.jike.business.comment.ui.presenter

import com.weltatix.jike.view.widget.input.InputLayout
import io.reactivex.functions.Consumer

internal class PictureListConsumer(private val inputLayout: InputLayout) : Consumer<Any> {
    override fun accept(picture: Any) {
        insertPicture(picture as List<String>)
    }

    private fun insertPicture(list: List<String>?) {
        if (list!!.isNotEmpty()) {
            inputLayout.setPicture(list[0])
        }
    }
}
