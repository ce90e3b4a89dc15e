package com.weltatix.jike.business.picture.tile

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Point
import android.graphics.PointF
import android.net.Uri
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import androidx.core.view.GestureDetectorCompat
import com.weltatix.jike.business.picture.tile.animation.LongPressHelper
import com.weltatix.jike.business.picture.tile.animation.ScaleAnimator
import com.weltatix.jike.business.picture.tile.animation.TileFlingAnimator
import com.weltatix.jike.business.picture.tile.animation.TileRenderer
import com.weltatix.jike.business.picture.tile.state.PointMath
import com.weltatix.jike.business.picture.tile.state.TileState
import com.weltatix.jike.business.picture.tile.state.TileUtils
import com.weltatix.jike.business.picture.tile.state.TransformState
import com.weltatix.jike.core.log.Logger
import io.belvinor.android.sdk.attr.sp
import io.belvinor.android.sdk.core.view.updateMargin
import java.util.LinkedHashMap
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

class TileController(private val tileView: TilePictureView) : TileGeometry, TileControls {
    private val context: Context = tileView.context

    /** 预览图,仅在预览状态下绘制 **/
    private var fullBitmap: Bitmap? = null
    /**
     * Holds the bitmap passed to setBitmap. While it is non-null, draw paints it instead of any
     * tiles, and minScale fits it to the view width.
     */
    private var previewBitmap: Bitmap? = null
    /**
     * Source size in image pixels, taken from whichever source came last. When either side is
     * zero, draw returns at once.
     */
    override var imageWidth = 0
        private set
    override var imageHeight = 0
        private set
    /**
     * Fractions of the image width and height set by translate. centerImage uses them only once
     * ready, when both are above zero and fitToWidth is on.
     */
    private var focusXRatio: Float = 0f
    private var focusYRatio: Float = 0f
    /**
     * View pixels per image pixel. A value of 0 means unset, and clampScale turns it into
     * minScale.
     */
    private var scale = 0f
    /**
     * Sample factor of the base tile layer, chosen in loadTiles. Drawing and refreshing use the
     * smaller of this value and the factor for the current scale.
     */
    override var sampleSize = 0
        private set
    /**
     * Set once by hasImage. Until then the coordinate mappings return Float.MAX_VALUE and
     * centerImage pins the translation to zero.
     */
    private var ready = false
    /**
     * Set after the size comes from a URI. While tileMap is still empty, it makes the next draw
     * build the tiles instead of drawing normally.
     */
    private var hasTiles = false
    /**
     * Makes drawBitmap run centerImage once before the first bitmap draw after each reset.
     */
    private var centered = false
    /**
     * Scale asked for by setScale. It is applied at the next draw, not at once.
     */
    private var pendingScale: Float? = null
    private var pendingFocus: PointF? = null
    private lateinit var singleDetector: GestureDetectorCompat
    private lateinit var gestureDetector: GestureDetectorCompat
    private var debugPaint: Paint? = null
    /**
     * Tile lists keyed by sample size. loadTiles looks up the base layer with tileMap[sampleSize].
     */
    private var tileMap = LinkedHashMap<Int, List<TileState>>()
    private val tileLoader = TileDecoder()
    /**
     * The same Point instance is returned by every measure call, so callers must read it before
     * the next call.
     */
    private val measuredSize = Point()
    private val bitmapPaint = Paint()
    private val drawMatrix = Matrix()
    /**
     * View-space position of the image's top-left corner. It is exposed as pivot.
     */
    private val translation = PointF()
    /**
     * Snapshots taken when a gesture starts. Drag and pinch compute the new translation from these
     * values, not step by step.
     */
    private val lastTranslation = PointF()
    private val lastTouch = PointF()
    /**
     * Scratch state that setRegion clamps in place. It is exposed as region.
     */
    private val transform = TransformState()
    /**
     * Stays true until setBitmap or clearTiles. While true, onTouch swallows every touch,
     * setRegion forces minScale, and fullBitmap is drawn.
     */
    private var isPreview = true

    /** 最多有几指触摸过 **/
    private var maxPointerCount = 0

    // 用作滑动、缩放、点击的融合判断
    private var touchMode = TouchMode.NONE
    /**
     * Scale and finger distance at the pinch baseline. handlePinch moves this baseline when the
     * scale reaches minPinchScale or the image crosses the view size.
     */
    private var pinchStartScale: Float = 0f
    private var pinchStartDistance: Float = 0f

    /** fit to width 模式 **/
    private var fitToWidth: Boolean = false

    /**
     * Sums of the view's side paddings. setRegion, minScale and the fit calculations take them off
     * the view size.
     */
    private val horizontalPadding: Float
        get() = (tileView.paddingLeft + tileView.paddingRight).toFloat()
    private val verticalPadding: Float
        get() = (tileView.paddingTop + tileView.paddingBottom).toFloat()
    /**
     * Read from ViewConfiguration each time it is used.
     */
    private val touchSlop: Int
        get() {
            val configuration = ViewConfiguration.get(context)
            return configuration.scaledTouchSlop
        }
    private val debugEnabled: Boolean
        get() {
            return debugPaint != null
        }

    // delegate

    private val longPressHelper = LongPressHelper(tileView)
    private val scaleAnimator = ScaleAnimator(this)
    private val tileRenderer = TileRenderer(this)
    private val centerAnimator = TileFlingAnimator(this)

    /**
     * Filtering and dithering smooth the drawing of scaled bitmaps. The detectors must be created
     * here because onTouch reads the lateinit fields.
     */
    init {
        bitmapPaint.isAntiAlias = true
        bitmapPaint.isFilterBitmap = true
        bitmapPaint.isDither = true

        createDetectors()
    }

    override fun setImageUri(filePath: String) {
        val uri = TileUtils.toFileUri(filePath)
        loadFromUri(uri)
    }

    /**
     * Only the source size is read here. The tiles are built later, at the first draw, because
     * that is when the canvas's maximum bitmap size is known.
     */
    fun loadFromUri(uri: Uri) {
        tileLoader.loadSizeAsync(context, uri) { point ->
            updateSourceSize(point.x, point.y)
        }
    }

    /**
     * Leaves preview mode. State is reset only when the new size differs, so a bitmap of the same
     * size keeps the current zoom and position. requestLayout is called because measure can wrap
     * to the image size.
     */
    override fun setBitmap(bitmap: Bitmap) {
        fullBitmap = null
        isPreview = false
        if (TileUtils.isSizeChange(this, bitmap.width, bitmap.height)) {
            reset()
        }
        previewBitmap = bitmap
        imageWidth = bitmap.width
        imageHeight = bitmap.height
        hasImage()
        tileView.invalidate()
        tileView.requestLayout()
    }

    /**
     * Ignored once setBitmap or clearTiles has left preview mode.
     */
    override fun setPreview(bitmap: Bitmap) {
        if (!isPreview) return

        fullBitmap = bitmap
        if (TileUtils.isSizeChange(this, bitmap.width, bitmap.height)) {
            reset()
        }

        imageWidth = bitmap.width
        imageHeight = bitmap.height
        if (hasImage()) {
            tileView.invalidate()
        }

        isPreview = true
    }

    /**
     * Moves the part of the vertical translation beyond offsetX into a view margin. For example,
     * with translation.y 40 and offsetX 10, the top margin becomes 30.
     */
    override fun recycle() {
        if (translation.y - offsetX > 0) {
            tileView.updateMargin(top = (translation.y - offsetX).toInt())
        } else if (translation.y - offsetX < offsetY) {
            tileView.updateMargin(bottom = (offsetY - (translation.y - offsetX)).toInt())
        }

        // Without tiles only the margin changes. With tiles the scale is queued at minScale and
        // the translation is zeroed and re-clamped.
        if (tileMap.isEmpty()) return

        translation.set(0f, 0f)
        setScale(minScale)
        centerImage(true)
        refreshTiles(true)
    }

    /**
     * Clears whichever slot holds the given bitmap, so draw stops painting it.
     */
    override fun setRegionBitmap(bitmap: Bitmap) {
        if (fullBitmap == bitmap) {
            fullBitmap = null
        }
        if (previewBitmap == bitmap) {
            previewBitmap = null
        }
    }

    /**
     * A non-null paint turns on both the text overlay in draw and the logging in loadUri.
     */
    override fun setDebug(enabled: Boolean) {
        debugPaint = if (enabled) {
            Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = Color.RED
                textSize = tileView.context.sp(12).toFloat()
            }
        } else {
            null
        }
    }

    override fun setLongClickListener(listener: View.OnLongClickListener?) {
        longPressHelper.setLongClickListener(listener)
    }

    /**
     * Only queues the scale. applyPendingScale sets it during the next draw.
     */
    override fun setScale(scale: Float) {
        pendingScale = scale
        tileView.invalidate()
    }

    override fun translate(xRatio: Float, yRatio: Float) {
        focusXRatio = xRatio
        focusYRatio = yRatio
        centerImage(true)
        tileView.invalidate()
    }

    override fun getScale(): Float {
        return scale
    }

    /**
     * Picks the scale at which the image fills the view on both axes. Example: view 1000x2000 and
     * image 2000x1000 with no padding give ratios 0.5 < 2, so the scale is 2000/1000 = 2 and the
     * image is 4000 pixels wide, cropped at the sides.
     */
    override fun computeScale(width: Int, height: Int): Float {
        val screenRatio = width.toFloat() / height.toFloat()
        val imageRatio = imageWidth.toFloat() / imageHeight.toFloat()
        return if (screenRatio < imageRatio) {
            (height.toFloat() - verticalPadding) / imageHeight.toFloat()
        } else {
            (width.toFloat() - horizontalPadding) / imageWidth.toFloat()
        }
    }

    override fun measure(widthMeasureSpec: Int, heightMeasureSpec: Int): Point {
        val MeasureSpecWidthMode = View.MeasureSpec.getMode(widthMeasureSpec)
        val MeasureSpecHeightMode = View.MeasureSpec.getMode(heightMeasureSpec)
        val MeasureSpecWidthSize = View.MeasureSpec.getSize(widthMeasureSpec)
        val MeasureSpecHeightSize = View.MeasureSpec.getSize(heightMeasureSpec)

        var width = MeasureSpecWidthSize
        var height = MeasureSpecHeightSize
        // The image size is used only when neither dimension is EXACTLY.
        if (imageWidth > 0 && imageHeight > 0
                        && MeasureSpecWidthMode != View.MeasureSpec.EXACTLY
                        && MeasureSpecHeightMode != View.MeasureSpec.EXACTLY) {
            width = imageWidth
            height = imageHeight
        }

        measuredSize.x = width
        measuredSize.y = height

        return measuredSize
    }

    /**
     * Re-clamps the position after a resize, but only once ready and while TileUtils.getAnimTag
     * returns a value.
     */
    override fun updateViewSize(w: Int, h: Int, oldw: Int, oldh: Int) {
        if (ready && TileUtils.getAnimTag(this) != null) {
            centerImage(true)
        }
    }

    override fun draw(canvas: Canvas) {
        if (imageWidth == 0 || imageHeight == 0 || tileView.width == 0 || tileView.height == 0) return

        // First draw after a URI size load: paints any preview, builds the tiles up to the
        // canvas's maximum bitmap size, and skips the rest of this frame.
        if (tileMap.isEmpty() && hasTiles) {
            drawFullBitmap(canvas)
            loadTiles(canvas.maximumBitmapWidth, canvas.maximumBitmapHeight)
            return
        }

        applyPendingScale()

        // Both animator callbacks re-clamp the region and refresh the tiles. The double-tap
        // callback also tells the fling animator that the scale changed.
        scaleAnimator.animateFling { it ->
            centerImage(true)
            refreshTiles(it)
        }

        scaleAnimator.animateDoubleTap { it ->
            centerImage(it)
            refreshTiles(it)
            centerAnimator.notifyScaleChanged()
        }

        // The preview is painted underneath. Tiles use the finer of the base and current sample
        // factors; for example, base 4 and current 2 draw layer 2.
        drawFullBitmap(canvas)
        if (previewBitmap != null) {
            drawBitmap(canvas, previewBitmap!!)
        } else if (tileMap.isNotEmpty()) {
            tileRenderer.drawTiles(canvas, tileMap, min(sampleSize, TileUtils.calculateInSampleSize(this, scale)))
        }

        debugPaint?.let {
            canvas.drawText("Translation: ${this.translation.x} , ${this.translation.y}", tileView.context.sp(5).toFloat(), tileView.context.sp(45).toFloat(), it)
            canvas.drawText("Scale: ${this.scale}", tileView.context.sp(5).toFloat(), tileView.context.sp(60).toFloat(), it)
        }
    }

    private fun drawFullBitmap(canvas: Canvas) {
        if (isPreview) {
            fullBitmap?.let {
                drawBitmap(canvas, it)
            }
        }
    }

    override fun onTouch(event: MotionEvent): Boolean {
        // The tap detector sees every event first, so taps still work in preview, where nothing
        // pans or zooms.
        if (singleDetector.onTouchEvent(event) || isPreview) return true
        // A fling or double tap ends the touch sequence here.
        if (gestureDetector.onTouchEvent(event)) {
            touchMode = TouchMode.NONE
            maxPointerCount = 0
            return true
        }
        return handleTouch(event)
    }

    /**
     * Drops the decoder and both bitmaps and returns to preview mode.
     */
    override fun detach() {
        tileLoader.release()
        previewBitmap = null
        fullBitmap = null
        isPreview = true
        reset()
    }

    private fun createDetectors() {
        gestureDetector = GestureDetectorCompat(context, object : GestureDetector.SimpleOnGestureListener() {
            // Only gestures that never zoomed and never used a second finger may fling.
            override fun onFling(e1: MotionEvent?, e2: MotionEvent?, velocityX: Float, velocityY: Float): Boolean {
                return touchMode != TouchMode.ZOOM
                        && maxPointerCount < 2
                        && (scaleAnimator.onFling(e1, e2, velocityX, velocityY) || super.onFling(e1, e2, velocityX, velocityY))
            }

            override fun onDoubleTap(event: MotionEvent): Boolean {
                if (ready) {
                    // Rebuilds both detectors before zooming, which drops their current gesture
                    // state.
                    createDetectors()
                    // Maps the tap from view coordinates to image coordinates, then zooms to twice
                    // minScale around that point.
                    val center = PointF(applyScale(event.x), mapWidth(event.y))
                    scaleAnimator.zoomTo(minScale * 2, center, PointF(event.x, event.y))
                    return true
                }
                return super.onDoubleTap(event)
            }
        })
        // onSingleTapConfirmed fires only once a double tap has been ruled out.
        singleDetector = GestureDetectorCompat(context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                tileView.performClick()
                return true
            }
        })

    }

    private fun updateSourceSize(srcWidth: Int, srcHeight: Int) {
        if (!tileLoader.isReady) return
        loadUri("srcWidth=$srcWidth, srcHeight=$srcHeight")
        // In preview mode the state is kept even when the size changes. Otherwise a changed size
        // resets and drops the preview.
        if (!isPreview && TileUtils.isSizeChange(this, srcWidth, srcHeight)) {
            reset()
            fullBitmap = null
        }
        imageWidth = srcWidth
        imageHeight = srcHeight
        hasTiles = true
        tileView.invalidate()
    }

    /**
     * Passed to the decoder as its completion callback. It may set ready and switches from the
     * preview to tile drawing.
     */
    private fun clearTiles() {
        hasImage()
        fullBitmap = null
        isPreview = false
        tileView.invalidate()
    }

    /**
     * Scales first, then translates, so bitmap pixel (x, y) lands at (x*scale + tx, y*scale + ty).
     * For example, scale 0.5 and translation (10, 20) put (100, 100) at (60, 70).
     */
    private fun drawBitmap(canvas: Canvas, bitmap: Bitmap) {
        if (bitmap.isRecycled) return

        loadUri("drawBitmap")
        drawMatrix.reset()
        if (!centered) {
            centerImage(true)
            centered = true
        }
        drawMatrix.postScale(scale, scale)
        drawMatrix.postTranslate(translation.x, translation.y)
        canvas.drawBitmap(bitmap, drawMatrix, bitmapPaint)
    }

    /**
     * Runs every frame. A queued scale replaces the current one, and centerImage(false) then
     * applies only the loose bounds.
     */
    private fun applyPendingScale() {
        val pendingScale = this.pendingScale
        if (pendingScale != null) {
            scale = pendingScale
            if (pendingFocus != null) {
                val animating = TileUtils.getAnimTag(this) != null
                if (!animating) {
                    centerImage(true)
                    refreshTiles(true)
                    pendingFocus = null
                }
            }
            this.pendingScale = null
        }
        centerImage(false)
    }

    private fun centerImage(scaleMode: Boolean) {
        // Before ready, every clamp starts from a zero translation.
        if (!ready) {
            translation.set(PointF())
        }
        transform.scale = scale
        transform.translation.set(translation)
        setRegion(scaleMode, transform)
        scale = transform.scale
        translation.set(transform.translation)
        // In fit-to-width mode the focus point set by translate overrides the clamped translation.
        if (ready && focusXRatio > 0 && focusYRatio > 0 && fitToWidth) {
            translation.set(scaleAnimator.computeTranslation(imageWidth * focusXRatio, imageHeight * focusYRatio, scale))
        }
    }

    override fun setRegion(scaleMode: Boolean, satTemp: TransformState) {
        val vTranslation = satTemp.translation
        // Landscape images in fit-to-width mode keep the scale they were given, preview mode
        // forces minScale, and everything else is clamped.
        val scale = when {
            fitToWidth && imageWidth.toFloat() / imageHeight.toFloat() > 1 -> satTemp.scale
            isPreview -> minScale
            else -> clampScale(satTemp)
        }
        val scaleWidth = scale * imageWidth
        val scaleHeight = scale * imageHeight

        loadUri("fit before-> $vTranslation $scaleMode")
        // Strict mode keeps the image's far edges inside the view when it is larger than the view.
        // Loose mode only keeps some of the image overlapping the view.
        if (scaleMode) {
            vTranslation.x = max(vTranslation.x, tileView.width - scaleWidth)
            vTranslation.y = max(vTranslation.y, tileView.height - scaleHeight)
        } else {
            vTranslation.x = max(vTranslation.x, -scaleWidth)
            vTranslation.y = max(vTranslation.y, -scaleHeight)
        }

        val ratioX = if (horizontalPadding > 0) tileView.paddingLeft / horizontalPadding else 0.5F
        val ratioY = if (verticalPadding > 0) tileView.paddingTop / verticalPadding else 0.5F

        // When the image is smaller than the view, the upper bound wins and splits the spare space
        // by the padding ratio. Example: view 1000, image 600, no padding gives bounds 400 and
        // 200, so tx is 200 and the image is centered.
        val maxTx = if (scaleMode) max(0f, (tileView.width - scaleWidth) * ratioX) else tileView.width.toFloat()
        val maxTy = if (scaleMode) max(0f, (tileView.height - scaleHeight) * ratioY) else tileView.height.toFloat()
        vTranslation.x = min(vTranslation.x, maxTx)
        vTranslation.y = min(vTranslation.y, maxTy)
        loadUri("fit after->  $vTranslation")

        satTemp.scale = scale
    }

    /**
     * A zero scale becomes minScale, and the result is then kept within [0.8, 2.5] times minScale.
     * For example, minScale 0.4 gives [0.32, 1.0].
     */
    private fun clampScale(state: TransformState): Float {
        if (state.scale == 0f) {
            state.scale = minScale
        }
        state.scale = max(minPinchScale, state.scale)
        state.scale = min(maxScale, state.scale)
        return state.scale
    }

    private fun loadTiles(screenWidth: Int, screenHeight: Int) {
        if (!tileLoader.isReady) return

        // Clears the scale before the region is clamped from transform. The scale that comes out
        // of the clamp is copied back only when a base layer exists.
        scale = 0f
        setRegion(true, transform)
        sampleSize = TileUtils.calculateInSampleSize(this, computeFitScale())
        // Halving the sample factor makes the base layer one step finer than a whole-image fit.
        // For example, a factor of 8 becomes 4.
        if (sampleSize > 1) {
            sampleSize /= 2
        }
        loadUri("fullImageSampleSize is $sampleSize")
        tileMap = tileRenderer.createTiles(Point(screenWidth, screenHeight), sampleSize)
        tileMap[sampleSize]?.let {
            tileLoader.loadTiles(it) { clearTiles() }
            scale = transform.scale
            refreshTiles(true)
        }
    }

    private fun hasImage(): Boolean {
        // The image is ready once it has a size and at least one bitmap or tile set. The pending
        // scale is applied before the flag is set, so its centering still sees !ready.
        val ready = imageHeight > 0 && imageWidth > 0 && (fullBitmap != null || tileMap.isNotEmpty() || previewBitmap != null)
        if (!this.ready && ready) {
            applyPendingScale()
            this.ready = true
        }
        return ready
    }

    private fun refreshTiles(load: Boolean) {
        val tileMap = this.tileMap
        if (!tileLoader.isReady) return

        // The renderer calls back for each tile that needs decoding, and each decode reports back
        // through clearTiles.
        tileRenderer.updateTiles(tileMap, min(sampleSize, TileUtils.calculateInSampleSize(this, scale)), load) {
            tileLoader.loadTile(it) { clearTiles() }
        }
    }

    private fun handleTouch(event: MotionEvent): Boolean {
        val touchCount = event.pointerCount
        when (event.actionMasked) {
            // A second finger records the pinch baseline (scale, finger distance, midpoint) and
            // cancels the long press. A first finger stops flinging, keeps the parent from
            // intercepting, and schedules a long press.
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN -> {
                maxPointerCount = max(touchCount, maxPointerCount)
                if (touchCount >= 2) {
                    pinchStartScale = scale
                    pinchStartDistance = PointMath.distance(event.getX(0), event.getX(1), event.getY(0), event.getY(1))
                    lastTranslation.set(translation.x, translation.y)
                    lastTouch.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2)
                    longPressHelper.cancelLongPress()
                    loadUri("Tile onTouch $lastTouch $lastTranslation")
                } else {
                    scaleAnimator.setFlinging(false)
                    TileUtils.setParentDisallowIntercept(tileView, true)
                    lastTranslation.set(translation.x, translation.y)
                    lastTouch.set(event.x, event.y)
                    longPressHelper.scheduleLongPress()
                }
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                var consumed = false
                if (touchCount >= 2) {
                    consumed = handlePinch(event)
                } else if (touchMode != TouchMode.ZOOM) {
                    consumed = handleDrag(event)
                }
                if (consumed) {
                    longPressHelper.cancelLongPress()
                    tileView.invalidate()
                    return true
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_POINTER_UP, MotionEvent.ACTION_CANCEL -> {
                loadUri("Tile Action Up $touchCount")
                longPressHelper.cancelLongPress()
                // At minScale the position animates back into bounds. Below minScale the scale
                // animates back up.
                if (scale == minScale) {
                    centerAnimator.fitTranslation {
                        centerImage(true)
                    }
                }
                if (scale < minScale) {
                    scaleAnimator.resetScale()
                }
                if (touchMode != TouchMode.NONE) {
                    // When one of two pinching fingers lifts, the gesture becomes a drag, anchored
                    // on the finger that stays. actionIndex is the lifting pointer, so the other
                    // index is read.
                    if (touchMode == TouchMode.ZOOM && touchCount == 2) {
                        touchMode = TouchMode.MOVE
                        lastTranslation.set(translation.x, translation.y)
                        if (event.actionIndex == 1) {
                            lastTouch.set(event.getX(0), event.getY(0))
                        } else {
                            lastTouch.set(event.getX(1), event.getY(1))
                        }
                        loadUri("Tile onTouch:  $lastTouch $lastTranslation")
                    }
                    // pointerCount still includes the lifting pointer. A count of 1 therefore ends
                    // the gesture, and 2 leaves one finger dragging.
                    when (touchCount) {
                        1 -> {
                            touchMode = TouchMode.NONE
                            maxPointerCount = 0
                        }
                        2 -> touchMode = TouchMode.MOVE
                    }
                    refreshTiles(true)
                } else if (touchCount == 1) {
                    touchMode = TouchMode.NONE
                    maxPointerCount = 0
                }
                return true
            }
        }

        return false
    }

    /**
     * 处理单指拖动事件
     */
    private fun handleDrag(event: MotionEvent): Boolean {
        // These distances are measured from where the gesture started, not from the previous
        // event.
        val dx = abs(event.x - lastTouch.x)
        val dy = abs(event.y - lastTouch.y)
        if (dx > touchSlop || dy > touchSlop || touchMode == TouchMode.MOVE) {
            // Records whether the image was within a slop of the top before this move.
            val preMove = abs(translation.y) < touchSlop
            translation.x = lastTranslation.x + (event.x - lastTouch.x)
            translation.y = lastTranslation.y + (event.y - lastTouch.y)
            // These are the unclamped values. A difference after centerImage means an edge stopped
            // the image.
            val lastX = translation.x
            val lastY = translation.y
            centerImage(true)

            val xMoved = lastX != translation.x
            val yMoved = lastY != translation.y
            val leftHorizontal = xMoved && dx > dy && touchMode == TouchMode.MOVE
            val topVertical = yMoved && dy > dx && touchMode == TouchMode.MOVE
            val biasedVertical = lastY == translation.y && dy > touchSlop * 3
            // When an edge stops the drag, a mostly horizontal drag past the slop lets the parent
            // intercept the gesture. Otherwise the drag stays with this view as MOVE.
            if (leftHorizontal || topVertical || (xMoved && yMoved && !biasedVertical && touchMode != TouchMode.MOVE)) {
                if (dx > touchSlop && dx > dy) {
                    TileUtils.setParentDisallowIntercept(tileView, false)
                }
            } else {
                touchMode = TouchMode.MOVE
            }
            // At minScale, a vertical drag stopped by an edge passes the unclamped y to the fling
            // animator.
            if (minScale == scale && yMoved) {
                centerAnimator.dragTo(lastY, preMove)
                centerAnimator.notifyScaleChanged()
            }
            refreshTiles(true)
            return true
        }
        return false
    }

    /**
     * 处理图片缩放事件
     */
    private fun handlePinch(event: MotionEvent): Boolean {
        val vDistance = PointMath.distance(event.getX(0), event.getX(1), event.getY(0), event.getY(1))
        val centerX = (event.getX(0) + event.getX(1)) / 2
        val centerY = (event.getY(0) + event.getY(1)) / 2
        val moveDistance = PointMath.distance(lastTouch.x, centerX, lastTouch.y, centerY)
        // Zooming starts once the midpoint moves more than 5 pixels or the finger distance changes
        // by more than 5 pixels. After that it continues on every move.
        if (moveDistance > 5 || abs(vDistance - pinchStartDistance) > 5 || touchMode == TouchMode.ZOOM) {
            touchMode = TouchMode.ZOOM
            val lastScale = scale
            // The scale follows the ratio of finger distances, capped at maxScale. Example: start
            // 1.0 at 200 pixels, now 300 pixels, gives 1.5.
            scale = min(maxScale, (vDistance / pinchStartDistance) * pinchStartScale)
            // At or below minPinchScale the baseline moves to the current state, so shrinking
            // stops there instead of the scale jumping back.
            if (scale <= minPinchScale) {
                pinchStartDistance = vDistance
                pinchStartScale = scale
                lastTouch.set(centerX, centerY)
                lastTranslation.set(translation)
            } else {
                // Keeps the image point under the starting midpoint under the current midpoint.
                // Example: touch x 500, tx 100, scale doubled gives 800, so with a midpoint of
                // 520, tx becomes -280.
                val vLeftStart = lastTouch.x - lastTranslation.x
                val vTopStart = lastTouch.y - lastTranslation.y
                val vLeftNow = vLeftStart * (scale / pinchStartScale)
                val vTopNow = vTopStart * (scale / pinchStartScale)

                translation.x = centerX - vLeftNow
                translation.y = centerY - vTopNow
                loadUri("Tile touch more Y ${lastTouch.y} $vTopStart $vTopNow $centerY ")
                // When the image grows past the view on either axis, strict clamping switches from
                // centering to edges, so the pinch is re-clamped and given a new baseline.
                if (imageHeight * lastScale < tileView.height && imageHeight * scale >= tileView.height
                                || imageWidth * lastScale < tileView.width && imageWidth * scale >= tileView.width) {
                    centerImage(true)
                    lastTouch.set(centerX, centerY)
                    lastTranslation.set(translation)
                    pinchStartScale = scale
                    pinchStartDistance = vDistance
                }
            }
            centerImage(true)
            refreshTiles(true)
            return true
        }
        return false
    }

    /**
     * Twice minScale is the double-tap target, which lies inside this upper bound.
     */
    private val maxScale: Float
        get() = minScale * 2.5f
    private val minPinchScale: Float
        get() = minScale * 0.8f

    override val minScale: Float
        get() {
            // Tile-only mode fills the view using the larger ratio. Preview or whole-bitmap mode
            // fits the width. Example: view 1080x1920 and image 2160x3000 give 0.5 and 0.64, so
            // tiles use 0.64.
            val vPadding = horizontalPadding
            val hPadding = verticalPadding
            val fitWidth = (tileView.width - vPadding) / imageWidth.toFloat()
            val fitHeight = (tileView.height - hPadding) / imageHeight.toFloat()
            return if (!isPreview && previewBitmap == null) {
                max(fitWidth, fitHeight)
            } else {
                fitWidth
            }
        }

    /**
     *  整张图完整显示在视图内的缩放比例
     */
    private fun computeFitScale(): Float {
        // The smaller ratio makes the whole image fit inside the padded view.
        val vPadding = horizontalPadding
        val hPadding = verticalPadding
        return min((tileView.width - vPadding) / imageWidth.toFloat(), (tileView.height - hPadding) / imageHeight.toFloat())
    }

    /**
     * ready, isPreview, fitToWidth and the focus ratios are not changed. Tiles are recycled before
     * the map is cleared.
     */
    private fun reset() {
        scale = 0f
        pendingScale = null
        translation.set(PointF())
        drawMatrix.reset()
        sampleSize = 0
        lastTouch.set(0f, 0f)
        lastTranslation.set(0f, 0f)
        scaleAnimator.setFlinging(false)
        longPressHelper.cancelLongPress()
        tileRenderer.recycleTiles(tileMap)
        centerAnimator.cancelAnimation()
        scaleAnimator.cancelAnimation()
        tileMap.clear()
        hasTiles = false
        pinchStartDistance = 0f
        pinchStartScale = 0f
        transform.reset()
        touchMode = TouchMode.NONE
        maxPointerCount = 0
        centered = false
    }

    override val offsetX: Float
        get() {
            return TileUtils.getPicMarginY(this)
        }

    override val view: View
        get() = tileView

    override val region: TransformState
        get() = transform

    override val pivot: PointF
        get() = translation

    /**
     * Inverse of drawMatrix for x: maps a view x to an image x. Before ready it returns
     * Float.MAX_VALUE.
     */
    override fun applyScale(f: Float): Float {
        return if (ready) (f - translation.x) / scale else Float.MAX_VALUE
    }

    /**
     * Maps a view y to an image y.
     */
    override fun mapWidth(f: Float): Float {
        return if (ready) (f - translation.y) / scale else Float.MAX_VALUE
    }

    /**
     * Maps an image x to a view x, the same path drawBitmap takes.
     */
    override fun mapHeight(f: Float): Float {
        return if (ready) (f * scale) + translation.x else Float.MAX_VALUE
    }

    /**
     * Maps an image y to a view y.
     */
    override fun mapScale(f: Float): Float {
        return if (ready) (f * scale) + translation.y else Float.MAX_VALUE
    }

    /**
     * Reads the scale, or sets it without clamping or invalidating the view.
     */
    override fun scale(scale: Float?): Float {
        if (scale != null) {
            this.scale = scale
        }
        return this.scale
    }

    override fun setAnimated(animate: Boolean) {
        fitToWidth = animate
    }

    override fun loadUri(message: String) {
        if (debugEnabled) {
            Logger.debug("Tile Log $message")
        }
    }

    /**
     * The lowest top translation that still shows the image's bottom edge. For example, a scaled
     * height of 3000 in a 2000-pixel view gives -1000. It is 0 when the image is shorter than the
     * view.
     */
    override val offsetY: Float
        get() {
            return min(0f, -(imageHeight.toFloat() * scale - tileView.height))
        }

    /**
     * ZOOM blocks single-finger dragging and flinging until the fingers lift. MOVE makes a drag
     * continue without checking the slop again.
     */
    private enum class TouchMode {
        NONE, MOVE, ZOOM
    }
}
