/*
 * Keeps an ordered stack of story tags, draws each one through its move handler's transform, and
 * lets the user select, drag, remove and reopen them by touch. On a press, selectTagAt picks the
 * topmost tag under the finger and moves it to the end of the stack; the touch helper then decides
 * whether the gesture moves that tag, and that result is published on tagStateSubject. A release
 * on a visible, undragged multi-line tag moves it from the stack into pendingTag and emits it on
 * tagDoubleClickSubject; showTag or updatePendingTag later puts it back. Selection clears itself
 * 3000 ms after the last release through clearRunnable, and single-line tags are the pinned ones,
 * drawn as arrow bubbles with an icon.
 */
package com.weltatix.jike.business.story.ui.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.core.graphics.drawable.toBitmap
import com.weltatix.jike.business.story.tag.StoryTag
import com.weltatix.jike.business.story.tag.StoryTagTransformer
import com.weltatix.jike.business.story.tag.TagTextRenderer
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.click.view.NightView
import io.belvinor.android.sdk.attr.dip
import io.belvinor.android.sdk.attr.drawable
import io.belvinor.android.sdk.collection.move
import io.belvinor.jellow.R
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import kotlin.math.acos
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt
import kotlin.math.tan

class StoryTagView constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : NightView(context, attrs, defStyleAttr) {
    companion object {
        /**
         * Pixel sizes are computed once from the application context, not from this view's
         * context.
         */
        private val HANDLE_OFFSET = ServiceHub.application.dip(2.5f)
        private val CORNER_RADIUS = ServiceHub.application.dip(4)
        private val ARROW_SIZE = ServiceHub.application.dip(10).toFloat()

        /**
         * Returns the unsigned angle in radians from the normalized dot product; for example,
         * (0,1) and (-10,-10) give acos(-10/14.14), which is 135°. A zero-length vector makes the
         * ratio NaN.
         */
        private fun angleBetween(v1: Pair<Float, Float>, v2: Pair<Float, Float>): Float {
            val s1 = sqrt(v1.first * v1.first + v1.second * v1.second)
            val s2 = sqrt(v2.first * v2.first + v2.second * v2.second)
            val dot = v1.first * v2.first + v1.second * v2.second
            return acos(dot / s1 / s2)
        }

        private fun Double.toDegrees() = Math.toDegrees(this).toFloat()
    }

    private val icon: Bitmap
    /**
     * The flag is true when the user removes the selected tag through removeTag and false for
     * every tag dropped by clearTags.
     */
    var onTagRemovedListener: ((StoryTag, Boolean) -> Unit)? = null
    private val clearRunnable = Runnable { clearCurrentTag() }
    /**
     * The stack calls reset on every tag it drops, on each of its removal paths.
     */
    private val tagStack = TagStack { it.reset() }
    /**
     * The selected tag, which gets a border and corner handles in onDraw.
     */
    private var currentTag: StoryTag? = null
    /**
     * Only one tag can be pending, so a second dismissTag replaces the first.
     */
    private var pendingTag: StoryTag? = null
    /**
     * Holds the last consume result; getTagMoveObs skips the first item each subscriber receives,
     * which is the replayed value when one exists.
     */
    private val tagStateSubject = BehaviorSubject.create<Boolean>()
    private val tagDoubleClickSubject = BehaviorSubject.create<StoryTag>()
    var touchHelper = TagTouchHelper(::removeTag)

    init {
        // The 16dp icon is drawn inside single-line tags; the !! throws if the drawable is
        // missing.
        icon = context.drawable(R.drawable.ic_personal_tab_location)!!.toBitmap(context.dip(16), context.dip(16))

        // The listener always returns true, so this view receives every event of the gesture.
        setOnTouchListener { _, event ->
            // 检查双击
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    selectTagAt(event.x, event.y)
                    // When a press lands on a tag, the pending auto-clear is cancelled so the
                    // selection stays for the gesture.
                    if (currentTag != null) {
                        removeCallbacks(clearRunnable)
                    }
                }
                MotionEvent.ACTION_UP -> {
                    // selectTagAt sets isVisible to true only when the already-selected top tag is
                    // pressed again, so this branch opens a tag on the release of that repeat
                    // press.
                    currentTag?.takeIf { it.isVisible && !it.isDragging && !it.tagStyle.isSingleLine }?.let {
                        dismissTag(it)
                        tagDoubleClickSubject.onNext(it)
                        setCurrentTag(null)
                    }
                }
            }

            // 后置逻辑
            if (event.actionMasked == MotionEvent.ACTION_UP || event.actionMasked == MotionEvent.ACTION_CANCEL) {
                // Dragging ends with the gesture, before the touch helper sees this event.
                currentTag?.isDragging = false
            }
            // The touch helper is bounded by the view's measured size; consume is false when
            // nothing is selected, and a true result marks the tag as dragging.
            val consume = currentTag?.let { t ->
                touchHelper.onTouchEvent(Rect(0, 0, measuredWidth, measuredHeight), t.tagMoveHandler, event)
                        .also {
                            if (it) {
                                t.isDragging = true
                            }
                        }
            } ?: false
            // Each release restarts the 3000 ms timer that clears the selection.
            if (event.actionMasked == MotionEvent.ACTION_UP && currentTag != null) {
                removeCallbacks(clearRunnable)
                postDelayed(clearRunnable, 3000)
            }
            // 仅在状态变化时通知
            if (tagStateSubject.value != consume) {
                tagStateSubject.onNext(consume)
            }
            // Redraws on every event while dragging so the changing transform is shown.
            if (currentTag?.isDragging == true) {
                invalidate()
            }
            true
        }
    }

    fun getTagMoveObs(): Observable<Boolean> = tagStateSubject.hide().skip(1)

    fun getTagDoubleClickObs(): Observable<StoryTag> = tagDoubleClickSubject.hide()

    /**
     * Draws in two passes: all tags in stack order, so later tags paint over earlier ones, then
     * the selection frame on top. Each pass uses save, concat and restoreToCount in a finally
     * block so one tag's transform never leaks into the next.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        tagStack.forEachTag {
            canvas?.run {
                val transform = it.tagMoveHandler.transform
                save().let { s ->
                    concat(transform)
                    try {
                        val style = it.tagStyle
                        // tagBounds is shared scratch state and is reset from style.bounds before
                        // each use, because the icon placement below changes it.
                        tagBounds.set(style.bounds)
                        if (it.tagStyle.isSingleLine) {
                            drawBubble(style.backgroundPaint, tagBounds)
                        } else {
                            drawTagBackground(style, tagBounds)
                        }
                        tagBounds.set(style.bounds)
                        style.draw(this)
                        if (it.tagStyle.isSingleLine) {
                            // Places the 16dp square icon just right of the arrow, centred
                            // vertically; for example, top 0 and bottom 100 with dip(16)=48 gives
                            // top 26 and bottom 74.
                            tagBounds.run {
                                left += ARROW_SIZE
                                right = left + context.dip(16)
                                top += (bottom - top - context.dip(16)) / 2
                                bottom = top + context.dip(16)
                            }
                            drawBitmap(icon, null, tagBounds, null)
                        }
                    } finally {
                        restoreToCount(s)
                    }
                }
            }
        }

        currentTag?.let {
            canvas?.run {
                val transform = it.tagMoveHandler.transform
                val c = save()
                concat(transform)
                try {
                    drawRect(it.tagMoveHandler.rect, it.tagStyle.borderPaint)
                    drawHandles(this, it.tagMoveHandler.rect, it.tagStyle.borderPaint)
                } finally {
                    restoreToCount(c)
                }
            }
        }
    }

    private val tmpBounds = RectF()
    /**
     * arcTo without forceMoveTo first draws a line from the path's current point to the arc start;
     * tmpBounds is reused to avoid allocating.
     */
    private fun addArc(path: Path, cx: Float, cy: Float, r: Float, startAngle: Float, angle: Float) {
        tmpBounds.set(cx - r, cy - r, cx + r, cy + r)
        path.arcTo(tmpBounds, startAngle, angle)
    }


    private val tagBounds = RectF()
    private val bubblePath = Path()
    /**
     * Builds a bubble whose left-pointing arrow tip sits at (left, centerY), with the arrow base
     * ARROW_SIZE to the right. Every corner is rounded with CORNER_RADIUS, and the arrow fillets
     * come from tangent geometry.
     */
    private fun Canvas.drawBubble(paint: Paint, bounds: RectF) {
        bubblePath.reset()
        val arrowTan = bounds.centerY().minus(bounds.bottom)
        // alpha2 is the angle between the down vector and the edge from the bottom base corner to
        // the tip. With ARROW_SIZE 10 and half-height 10, that edge is (-10,-10), so alpha2 is
        // 180° - 135° = 45°, and dx = R·tan(22.5°) ≈ 0.414R, which is where the fillet meets the
        // bottom edge.
        val alpha2 = Math.PI - angleBetween(0f to 1f, -ARROW_SIZE to arrowTan)
        val a2 = alpha2.toDegrees()
        val dx = (CORNER_RADIUS * tan(alpha2 / 2)).toFloat()
        bubblePath.moveTo(bounds.left + ARROW_SIZE + dx, bounds.bottom)
        addArc(bubblePath,
                bounds.left + ARROW_SIZE + dx,
                bounds.bottom - CORNER_RADIUS, CORNER_RADIUS.toFloat(),
                90f, a2)
        // arrowAngle is the tip angle; in the same example the edges (10,-10) and (10,10) give
        // 90°, so halfAlpha is 45° and the tip fillet centre lies R/sin(45°) ≈ 1.414R right of
        // left.
        val arrowAngle = angleBetween(ARROW_SIZE to bounds.top - bounds.centerY(), ARROW_SIZE to bounds.bottom - bounds.centerY())
        val halfAlpha = (Math.PI - arrowAngle) / 2
        val dx2 = CORNER_RADIUS * tan(halfAlpha) * cos(arrowAngle / 2)
        val dy2 = CORNER_RADIUS * sin(halfAlpha)
        bubblePath.lineTo(bounds.left + dx2.toFloat(), bounds.centerY() + dy2.toFloat())
        val centerX = bounds.left + CORNER_RADIUS / sin(arrowAngle / 2)
        addArc(bubblePath, centerX.toFloat(), bounds.centerY(), CORNER_RADIUS.toFloat(), -180 - halfAlpha.toDegrees(), (Math.PI - arrowAngle).toDegrees())
        bubblePath.lineTo(bounds.left + ARROW_SIZE - dx * cos(alpha2).toFloat(), bounds.top + dx * sin(alpha2).toFloat())
        addArc(bubblePath, bounds.left + ARROW_SIZE + dx, bounds.top + CORNER_RADIUS, CORNER_RADIUS.toFloat(), -90 - a2, a2)
        // The right-hand corners use quadratic curves through the corner point instead of arcs.
        bubblePath.lineTo(bounds.right - CORNER_RADIUS, bounds.top)
        bubblePath.quadTo(bounds.right, bounds.top, bounds.right, bounds.top + CORNER_RADIUS)
        bubblePath.lineTo(bounds.right, bounds.bottom - CORNER_RADIUS)
        bubblePath.quadTo(bounds.right, bounds.bottom, bounds.right - CORNER_RADIUS, bounds.bottom)
        bubblePath.close()
        drawPath(bubblePath, paint)
    }

    /**
     * Draws nothing when the text colour's alpha byte is zero. When text spans several lines and
     * the last line ends before right - 2R, the outline steps in at the last line's top and wraps
     * only the last line's width plus 8dp; otherwise it draws a plain rounded rectangle.
     */
    private fun Canvas.drawTagBackground(style: TagTextRenderer, bounds: RectF) {
        if (style.textPaint.color shr 24 and 0xff != 0) {
            var left = style.getLastLineWidth(style.textBounds.left)
            if (left != null && style.layout!!.lineCount > 1 && left < style.textBounds.right - 2 * CORNER_RADIUS) {
                left += context.dip(8).toFloat()
                val lastLineTop = style.getLastLineTop(style.textBounds.top)!!.toFloat()
                bubblePath.reset()
                bubblePath.moveTo(bounds.left, bounds.top + CORNER_RADIUS)
                bubblePath.quadTo(bounds.left, bounds.top, bounds.left + CORNER_RADIUS, bounds.top)
                bubblePath.lineTo(bounds.right - CORNER_RADIUS, bounds.top)
                bubblePath.quadTo(bounds.right, bounds.top, bounds.right, bounds.top + CORNER_RADIUS)
                bubblePath.lineTo(bounds.right, lastLineTop - CORNER_RADIUS)
                bubblePath.quadTo(bounds.right, lastLineTop, bounds.right - CORNER_RADIUS, lastLineTop)
                bubblePath.lineTo(left + CORNER_RADIUS, lastLineTop)
                bubblePath.quadTo(left, lastLineTop, left, lastLineTop + CORNER_RADIUS)
                bubblePath.lineTo(left, bounds.bottom - CORNER_RADIUS)
                bubblePath.quadTo(left, bounds.bottom, left - CORNER_RADIUS, bounds.bottom)
                bubblePath.lineTo(bounds.left + CORNER_RADIUS, bounds.bottom)
                bubblePath.quadTo(bounds.left, bounds.bottom, bounds.left, bounds.bottom - CORNER_RADIUS)
                bubblePath.close()
                drawPath(bubblePath, style.backgroundPaint)
            } else {
                drawRoundRect(bounds, CORNER_RADIUS.toFloat(), CORNER_RADIUS.toFloat(), style.backgroundPaint)
            }
        }
    }

    /**
     * Draws filled squares of side 2·HANDLE_OFFSET centred on the four corners, then always leaves
     * the shared paint in STROKE style.
     */
    private fun drawHandles(canvas: Canvas, b: Rect, paint: Paint) {
        paint.style = Paint.Style.FILL
        val baseOption = HANDLE_OFFSET.toFloat()
        var c = b.left
        var r = b.top
        canvas.drawRect(c - baseOption, r - baseOption, c + baseOption, r + baseOption, paint)

        c = b.right
        r = b.top
        canvas.drawRect(c - baseOption, r - baseOption, c + baseOption, r + baseOption, paint)

        c = b.right
        r = b.bottom
        canvas.drawRect(c - baseOption, r - baseOption, c + baseOption, r + baseOption, paint)

        c = b.left
        r = b.bottom
        canvas.drawRect(c - baseOption, r - baseOption, c + baseOption, r + baseOption, paint)
        paint.style = Paint.Style.STROKE
    }

    /**
     * 显示 Tag。
     *
     * 如果有之前临时移除的 Tag，则用 [tagStyle] 更新并恢复它；否则添加新的 Tag。
     */
    fun showTag(tagStyle: TagTextRenderer) {
        // updatePendingTag returns true only if a pending tag was restored.
        if (!updatePendingTag(tagStyle)) {
            pushTag(tagStyle)
        }
    }

    /**
     * 添加新的 Tag 并重绘
     */
    private fun pushTag(tagStyle: TagTextRenderer) {
        // The move handler's rect is the style bounds padded by 5dp, so the hit area and the
        // border extend past the drawn text.
        val tag = StoryTag(StoryTagTransformer(padRect(tagStyle.bounds)), tagStyle)

        tagStack.addTag(tag)
        invalidate()
    }

    /**
     * 临时移除，之后可通过 [updatePendingTag] 恢复
     */
    private fun dismissTag(tag: StoryTag) {
        // Runs the stack's reset callback but does not notify onTagRemovedListener.
        tagStack.removeTag(tag)
        tag.isVisible = false
        pendingTag = tag
    }

    /**
     * 显示之前移除了的 Tag。
     * 如果提供了 [tagStyle]，则是“更新”之前的 Tag。
     */
    fun updatePendingTag(tagStyle: TagTextRenderer? = null) = pendingTag?.let { tag ->
        val update = if (tagStyle != null) {
            tag.copy(tagStyle = tagStyle).also {
                // The hit rect is rebuilt from the new style's bounds so it matches the new text
                // size.
                it.tagMoveHandler.rect.set(padRect(it.tagStyle.bounds))
            }
        } else tag
        tagStack.addTag(update)
        pendingTag = null
        invalidate()
    } != null

    fun clearTags() {
        // Notifies with false for each tag before the stack resets and drops them.
        tagStack.forEachTag { tag ->
            onTagRemovedListener?.invoke(tag, false)
        }
        tagStack.clearAll()

        setCurrentTag(null)
        invalidate()
    }

    /**
     * Only multi-line tags are included, in stack order.
     */
    fun getTagTexts(): List<String> = tagStack.filterTags { !it.tagStyle.isSingleLine }.map { it.tagStyle.text }

    private fun padRect(b: Rect): Rect {
        return Rect(b).apply {
            // A negative inset grows the rect; with dip(5)=5, (10,10,50,30) becomes (5,5,55,35).
            inset(-context.dip(5), -context.dip(5))
        }
    }

    private fun selectTagAt(x: Float, y: Float) {
        // The last match wins, so the tag drawn on top is picked where tags overlap; -1 means no
        // hit and fails the range check.
        val target = tagStack.findLastIndex {
            it.tagMoveHandler.containsPoint(x to y)
        }
        if (target in 0 until tagStack.tagCount) {
            if (currentTag != null && currentTag === tagStack.getTagAt(target) && target == tagStack.lastIndex) {
                currentTag!!.isVisible = true
            } else {
                currentTag?.apply {
                    isVisible = false
                }
                // The hit tag moves to the end so it draws above the others and is found first on
                // the next press.
                setCurrentTag(tagStack.getTagAt(target))
                tagStack.moveTag(target, tagStack.lastIndex)
            }
        } else {
            currentTag?.apply {
                isVisible = false
            }
            setCurrentTag(null)
        }
    }

    private fun setCurrentTag(t: StoryTag?) {
        // Redraws only when the selection changes.
        if (currentTag != t) {
            invalidate()
        }
        currentTag = t
    }

    fun clearCurrentTag() {
        currentTag?.isVisible = false
        setCurrentTag(null)
        invalidate()
    }


    /**
     * Dismisses the first single-line tag into pendingTag, replacing any tag already pending.
     */
    fun dismissPinnedTag() {
        clearCurrentTag()
        tagStack.findTag { it.tagStyle.isSingleLine }?.let { dismissTag(it) }
    }

    fun removePinnedTags() {
        // Each removed tag is reset, but onTagRemovedListener is not called.
        tagStack.removeAllMatching { it.tagStyle.isSingleLine }
        if (currentTag?.tagStyle?.isSingleLine == true) {
            setCurrentTag(null)
        }
        invalidate()
    }

    /**
     * Passed to the touch helper as its callback; after removal, the new top tag, or null, becomes
     * selected, and setCurrentTag redraws if that changed.
     */
    private fun removeTag() {
        currentTag?.let {
            onTagRemovedListener?.invoke(it, true)
            tagStack.removeTag(it)
        }
        setCurrentTag(tagStack.topTag)
    }


    /**
     * The end of the list is the top; addTag accepts duplicates, and each removal method calls
     * removeCallback before dropping tags.
     */
    class TagStack(private val removeCallback: (StoryTag) -> Unit) {
        private val tags = mutableListOf<StoryTag>()

        val tagCount get() = tags.size

        val topTag get() = tags.lastOrNull()

        val lastIndex get() = tags.lastIndex

        fun removeTag(tag: StoryTag) {
            // The callback runs even if the tag is not in the list, and only the first equal entry
            // is removed.
            removeCallback(tag)
            tags.remove(tag)
        }

        fun removeAllMatching(predicator: (StoryTag) -> Boolean) {
            tags.filter(predicator).forEach(removeCallback)
            tags.removeAll(predicator)
        }

        fun clearAll() {
            tags.forEach(removeCallback)
            tags.clear()
        }

        fun getTagAt(position: Int) = tags[position]

        fun moveTag(from: Int, to: Int) = tags.move(from, to)

        fun forEachTag(l: (StoryTag) -> Unit) {
            tags.forEach(l)
        }

        fun addTag(e: StoryTag) = tags.add(e)

        fun filterTags(l: (StoryTag) -> Boolean) = tags.filter(l)

        fun findLastIndex(l: (StoryTag) -> Boolean) = tags.indexOfLast(l)

        fun findTag(l: (StoryTag) -> Boolean) = tags.find(l)
    }
}
