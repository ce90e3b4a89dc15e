/*
 * Plain picture viewer built on BasePictureActivity that adds a page-index label, which the base
 * logic shows, hides and fills through the overrides.
 */
package com.weltatix.jike.business.picture.ui

import android.view.View
import android.widget.TextView
import butterknife.BindView
import com.weltatix.jike.widget.view.ViewDecorator
import io.belvinor.jellow.R

class PictureActivity : BasePictureActivity() {
    @BindView(R.id.tv_pic_index)
    lateinit var tvPicIndex: TextView

    override fun getLayoutResId() = R.layout.activity_picture

    override fun setupContent() {
        super.setupContent()
        // Gives the index label a translucent dark background with 13-unit rounded corners.
        ViewDecorator.newCornerFill(R.color.black_ar50).setRadius(13f).applyTo(tvPicIndex)
    }

    override fun setIndexVisible(visible: Boolean) {
        tvPicIndex.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun setIndexText(text: String) {
        tvPicIndex.text = text
    }
}
