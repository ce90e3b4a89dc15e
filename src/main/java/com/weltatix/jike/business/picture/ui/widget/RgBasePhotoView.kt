/*
 * Swaps PhotoView's attacher for an RgPhotoViewAttacher when the view is built, then reaches it
 * through the reflected "attacher" field to forward port rects and a vertical drawable offset. It
 * also carries the user's zoom across frame changes by saving the attacher's matrix before
 * super.setFrame and restoring it afterwards.
 */
package com.weltatix.jike.business.picture.ui.widget

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import com.github.chrisbanes.photoview.PhotoView
import org.joor.Reflect

open class RgBasePhotoView @JvmOverloads constructor(
        context: Context,
        set: AttributeSet? = null,
        i: Int = 0
) : PhotoView(context, set, i) {

    private lateinit var myReflect: Reflect

    /**
     * When the attacher is not an RgPhotoViewAttacher, the setter does nothing and the getter
     * reports 0f.
     */
    var drawableTranslationY: Float
        set(value) {
            (myReflect.get<Any>("attacher") as? RgPhotoViewAttacher)?.updateTranslationY(value)
        }
        get() = (myReflect.get<Any>("attacher") as? RgPhotoViewAttacher)?.translationY ?: 0f

    init {
        initReflect()
    }

    // Replaces the attacher created by PhotoView with our own implementation
    private fun initReflect() {
        // Runs from init, after PhotoView's constructor has built its own attacher, so this write
        // replaces it.
        myReflect = Reflect.on(this).apply {
            set("attacher", RgPhotoViewAttacher(this@RgBasePhotoView))
        }
    }

    fun setPortRects(vararg ports: Rect) {
        (myReflect.get<Any>("attacher") as? RgPhotoViewAttacher)?.setPorts(*ports)
    }

    override fun setFrame(l: Int, t: Int, r: Int, b: Int): Boolean {
        val attacher = myReflect.get<Any>("attacher") as? RgPhotoViewAttacher
        // The save must come before super.setFrame and the restore after it, so restoreMatrix
        // reapplies the pre-resize support matrix through setDisplayMatrix.
        attacher?.saveMatrix()
        val result = super.setFrame(l, t, r, b)
        attacher?.restoreMatrix()
        return result
    }

    companion object

}
