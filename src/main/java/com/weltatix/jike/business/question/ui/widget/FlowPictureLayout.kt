/*
 * Shows a list of picture URLs as square thumbnails, three per row, in a flow layout. Thumbnails
 * are built only once the width is known: setData and onSizeChanged both call refreshPictures,
 * which does nothing while itemSize is 0 and otherwise rebuilds every child. A tap hands
 * onClickPic the tapped index, all the pictures and their on-screen bounds. The default handler
 * opens the picture viewer with checkable turned off.
 */
package com.weltatix.jike.business.question.ui.widget

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.widget.ImageView
import com.jakewharton.rxbinding2.view.clicks
import com.weltatix.jike.business.picture.model.PicturePayload
import com.weltatix.jike.core.click.view.DaImageView
import com.weltatix.jike.data.server.meta.Picture
import com.weltatix.jike.glide.request.RgGlideRequests
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.widget.view.FlowLayout
import io.belvinor.android.sdk.attr.dip
import io.belvinor.jellow.R

class FlowPictureLayout(context: Context, attrs: AttributeSet) : FlowLayout(context, attrs) {

    private var spacing = 0
    private var itemSize: Int = 0
    var onClickPic: ((PicturePayload) -> Unit)? = null
    private val pictureUrls = ArrayList<String>()

    init {
        initView()
    }

    private fun initView() {
        spacing = context.dip(5)
        setMargins(spacing, spacing)

        // This default handler can be replaced by callers through the public property.
        onClickPic = {
            it.checkable = false
            Navigator.openPicture(context, it)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (w > 0) {
            // three pictures per row, separated by two gaps
            itemSize = (w - spacing * 2) / 3
            refreshPictures()
        }
    }

    fun setData(pictureUrl: List<String>) {
        pictureUrls.clear()
        pictureUrls.addAll(pictureUrl)

        refreshPictures()
    }

    private fun refreshPictures() {
        if (itemSize <= 0) {
            return
        }

        removeAllViews()

        pictureUrls.forEach {
            addView(createPictureView(it))
        }

        // The layout request is posted rather than called directly, since this may run from
        // onSizeChanged while a layout pass is under way.
        post { requestLayout() }
    }

    private fun createPictureView(url: String): ImageView {
        val imageView = DaImageView(context)
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        imageView.layoutParams = FlowLayout.FlowLayoutParams(itemSize, itemSize)

        RgGlideRequests.with(imageView)
                .load(url)
                .placeholderResId(R.color.image_placeholder)
                .into(imageView)

        imageView.clicks().subscribe {
            onClickPic?.let {
                // indexOf returns the first match, so with duplicate URLs a tap on a later copy
                // reports the earlier index.
                it(PicturePayload(pictureUrls.indexOf(url), getPictureUrlList(), getPictureRectList()))
            }
        }

        return imageView
    }

    private fun getPictureUrlList(): List<Picture> {
        val pictures = ArrayList<Picture>(pictureUrls.size)
        pictureUrls.forEach {
            pictures.add(Picture(it))
        }
        return pictures
    }

    private fun getPictureRectList(): List<Rect> {
        val rects = ArrayList<Rect>()

        val location = IntArray(2)
        // Child i is taken as the thumbnail for URL i. This holds because refreshPictures removes
        // all children and then adds one per URL, in order. The bounds are in screen coordinates.
        pictureUrls.indices.forEach {
            val v = getChildAt(it)
            v.getLocationOnScreen(location)
            val left = location[0]
            val top = location[1]
            val right = location[0] + v.width
            val bottom = location[1] + v.height

            rects.add(Rect(left, top, right, bottom))
        }

        return rects
    }
}
