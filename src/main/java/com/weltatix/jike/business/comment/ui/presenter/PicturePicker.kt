package com.weltatix.jike.business.comment.ui.presenter

import com.weltatix.jike.business.picture.model.MediaPickExtraOption
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.view.widget.input.InputLayout
import io.reactivex.functions.Function

/**
 * Opens the media picker with the current picture preselected and a limit of one picture.
 */
internal class PicturePicker(
        private val inputLayout: InputLayout,
        private val presenter: CommentInputPresenter,
        private val withPicture: Boolean
) : Function<Any, io.reactivex.m<List<String>>> {

    override fun apply(it: Any): io.reactivex.m<List<String>> {
        val activity = presenter.option.activity
        // The currently attached picture is passed in so the picker opens with it already chosen.
        var image = inputLayout.sendingPicture.imageList()
        var limit = 1

        val choice = MediaPickExtraOption.build(image, limit)
        return Navigator.pickMedia(activity, choice)
    }
}
