/*
 * Replaces PhotoViewAttacher's base matrix with one that scales an image rect to cover a port
 * rect, and adds a vertical offset to the drawn image. setPorts stores the two rects and calls
 * update, which runs applyBaseMatrix. applyBaseMatrix uses computeMatrix to write into the private
 * mBaseMatrix by reflection, then calls setRotationBy(0f) so the attacher reapplies its matrices.
 * saveMatrix and restoreMatrix share savedMatrix and must be called as a pair around a layout
 * change. updateTranslationY shifts the draw matrix, and getDisplayRect offsets its rect by the
 * same amount.
 */
package com.weltatix.jike.business.picture.ui.widget

import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import android.view.View
import android.widget.ImageView
import com.github.chrisbanes.photoview.PhotoViewAttacher
import org.joor.Reflect
import org.joor.ReflectException

class RgPhotoViewAttacher(imageView: ImageView) : PhotoViewAttacher(imageView) {

	private val imageRect = Rect()
	private val portRect = Rect()
	/**
	 * Read by reflection from the superclass's private mImageView on each access.
	 */
	private val imageView: ImageView? get() = Reflect.on(this).get<ImageView>("mImageView")
	private var savedMatrix: Matrix? = null


	var translationY = 0f
		private set
	private var translationEnabled = true

	override fun setScaleType(scaleType: ImageView.ScaleType) {
		super.setScaleType(scaleType)

		// Once the attacher reports the requested type, translationEnabled is cleared, and nothing
		// in this class sets it back, so applyBaseMatrix stops overriding the base matrix.
		if (scaleType == super.getScaleType()) {
			translationEnabled = false
		}
	}

	fun setPorts(vararg ports: Rect) {
		// Expects exactly two rects, port first and image second; any other count is ignored.
		if (ports.size != 2) return
		// Rect equality compares coordinates, so passing the same bounds again skips update.
		if (ports[0] == portRect && ports[1] == imageRect) return
		portRect.set(ports[0])
		imageRect.set(ports[1])
		update()
	}

	override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
		// The user's zoom is carried through only when the bounds did not move; after a real size
		// change, whatever super leaves stays in place.
		val boxUnchanged = left == oldLeft && top == oldTop && right == oldRight && bottom == oldBottom
		if (boxUnchanged) {
			saveMatrix()
		}

		super.onLayoutChange(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom)
		applyBaseMatrix()

		if (boxUnchanged) {
			restoreMatrix()
		}
	}

	override fun update() {
		super.update()

		if (isZoomable) {
			applyBaseMatrix()
		}
	}

	fun saveMatrix() {
		try {
			// Copies the support matrix, because the attacher keeps mutating the live object.
			val matrix: Matrix? = Reflect.on(this).field("mSuppMatrix").get()
			matrix?.let {
				savedMatrix = Matrix(it)
			}
		} catch (e: ReflectException) {
		}
	}

	fun restoreMatrix() {
		savedMatrix?.also {
			setDisplayMatrix(it)
			savedMatrix = null
		}
	}

	private fun applyBaseMatrix() {
		if (!translationEnabled) return
		if (imageView?.drawable == null) return
		val baseMatrix = Reflect.on(this).get<Any>("mBaseMatrix") as? Matrix ?: return
		val currentMatrix = computeMatrix(imageView ?: return) ?: return
		baseMatrix.reset()
		baseMatrix.set(currentMatrix)
		// Rotating by zero leaves the support matrix unchanged while making the attacher redisplay
		// with the new base matrix.
		setRotationBy(0f)
	}

	// Returns true when the draw matrix was shifted by the new offset
	fun updateTranslationY(value: Float): Boolean {
		// translationY is stored even when a later check returns false, so getDisplayRect still
		// reflects it.
		if (translationY == value) return false
		translationY = value

		imageView?.run {
			if (drawable == null) return false
			try {
				val matrix = Reflect.on(this@RgPhotoViewAttacher).call("getDrawMatrix").get<Any>()
				if (matrix is Matrix) {
					matrix.postTranslate(0f, this@RgPhotoViewAttacher.translationY)
					Reflect.on(this@RgPhotoViewAttacher).call("setImageViewMatrix", matrix)
					return true
				}
			} catch (ignore: ReflectException) {
			}
			return false
		}
		return false
	}

	// Scales the image rect onto the port rect, keeping it centered
	private fun computeMatrix(view: ImageView): Matrix? {
		if (imageRect.isEmpty) {
			return null
		}

		if (portRect.isEmpty) {
			return null
		}

		val matrix = Matrix()
		// The larger ratio is used, so the scaled image covers the port. For example, with a
		// 100x200 port and a 50x50 image, s=2 and s1=4, so s becomes 4. The visible image width is
		// 100/4=25, so x moves right by (50-25)/2=12.
		var s = portRect.width().toFloat() / imageRect.width()
		var s1 = portRect.height().toFloat() / imageRect.height()
		var x = imageRect.left
		var y = imageRect.top
		if (s > s1) {
			val ww = (portRect.height() / s).toInt()
			y += ((imageRect.height() - ww) / 2f).toInt()
		} else {
			s = s1
			val ww = (portRect.width() / s).toInt()
			x += ((imageRect.width() - ww) / 2f).toInt()
		}
		matrix.postScale(s, s, x.toFloat(), y.toFloat())
		// Scaling around (x,y) keeps that point fixed, and this translation moves it to the port's
		// top-left in view coordinates.
		matrix.postTranslate((portRect.left - view.left - x).toFloat(), (portRect.top - view.top - y).toFloat())
		return matrix
	}

	override fun getDisplayRect(): RectF? {
		val rect = super.getDisplayRect()
		rect?.offset(0f, translationY)
		return rect
	}
}
