/*
 * Contract between a picture screen and its presenter: it exposes the activity, the progress
 * source and the picture data, and it receives index text, index visibility, data-change and
 * finish calls.
 */
package com.weltatix.jike.business.picture.ui

import com.weltatix.jike.business.picture.model.PicturePayload
import com.weltatix.jike.business.picture.ui.presenter.ProgressSource
import com.weltatix.jike.core.BaseActivity

interface PictureView {
    companion object

    val context: BaseActivity
    val presenter: ProgressSource
    fun getPictureData(): PicturePayload

    fun setIndexText(text: String)
    fun setIndexVisible(visible: Boolean)
    fun onDataChanged()
    fun finish()
}
