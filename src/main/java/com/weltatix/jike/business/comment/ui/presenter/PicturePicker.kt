/*
 * Maps each picture-button click to a media pick request from the presenter's activity. The
 * request is seeded with the pictures already in the input and a limit of one, so the resulting
 * Maybe emits the chosen paths at most once.
 */
package com.weltatix.jike.business.comment.ui.presenter

import com.weltatix.jike.business.picture.model.PictureChoice
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.view.widget.input.InputLayout
import io.reactivex.Maybe
import io.reactivex.functions.Function

internal class PicturePicker(
        private val inputLayout: InputLayout,
        private val presenter: CommentInputPresenter,
        private val withPicture: Boolean
) : Function<Any, Maybe<List<String>>> {

    override fun apply(it: Any): Maybe<List<String>> {
        val activity = presenter.option.activity
        var image = inputLayout.sendingPicture.imageList()
        var limit = 1

        val choice = PictureChoice.createWithConfirm(image, limit)
        return Navigator.requestMediaPickList(activity, choice)
    }
}
