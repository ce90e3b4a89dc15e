/*
 * Shows a tooltip bubble in a PopupWindow beside an anchor view: it picks above or below, and a
 * horizontal shift that keeps the arrow on the anchor's center and the bubble inside the visible
 * window frame. Callers chain setters, then call showOn or anchorTo; if placement fails at first,
 * tryShow is retried on the anchor's later layout changes. Once the bubble is shown, listeners on
 * the anchor's ViewTreeObserver and on an enclosing FakeScrollRecyclerView either dismiss it or
 * recompute its placement when the anchor moves or the window frame changes. anchorLocation,
 * windowFrame and currentPlacement are written by computePlacement and read by those listeners.
 * dismiss clears this state and is reached from the timer, a click, the host activity's destroy
 * event and those listeners.
 */
package com.weltatix.jike.widget.view.popuptip

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.contract.PageTrack
import com.weltatix.jike.core.log.Logger
import com.weltatix.jike.core.scaffold.adapter.FakeScrollRecyclerView
import com.weltatix.jike.core.util.ContextUtils
import com.weltatix.jike.core.util.DisplayUtil
import com.weltatix.jike.core.util.ViewUtils
import io.belvinor.jellow.R
import com.weltatix.jike.widget.view.BubbleDrawable
import io.belvinor.android.sdk.attr.color
import io.belvinor.android.sdk.attr.dimensionPixelSize
import io.belvinor.android.sdk.attr.useAttrs
import kotlin.math.max
import kotlin.math.min

@Suppress("PropertyName", "DEPRECATION")
class PopupTip(private val context: Context, styleAttr: Int) : LifecycleObserver {

    private var cornerRadius: Int = 0
    private var arrowWidth: Int = 0
    private var verticalMargin: Int = 0
    private var horizontalMargin: Int = 0
    /**
     * When true, the bubble goes above whenever the space above exceeds its height, even if there
     * is more room below.
     */
    private var aboveIfEnough: Boolean = false
    /**
     * Checked after aboveIfEnough, so it wins when both flags are set and both sides fit.
     */
    private var belowIfEnough: Boolean = false
    private var backgroundColor: Int = 0
    private var textColor: Int = 0
    /**
     * A pixel size; init leaves it at -1 when the style sets none.
     */
    private var textSize: Int = 0
    private var strokeColor: Int = 0
    /**
     * Zero selects the BubbleDrawable built without stroke arguments.
     */
    private var strokeWidth: Int = 0
    private var content: String? = null
    private var contentView: View? = null

    /**
     * The narrowest bubble that still holds the arrow with a full corner radius on each side;
     * computePlacement uses it to place the arrow.
     */
    private fun computeMinWidth(): Int = arrowWidth + cornerRadius * 2

    private var clickListener: (() -> Unit)? = null
    /**
     * Set by anchorTo to report "view" and "click" events to the stat service.
     */
    private var actionListener: ((String) -> Unit)? = null

    private var popupWindow: PopupWindow? = null
    /**
     * Screen position of the anchor from the last computePlacement; the scroll and layout
     * listeners compare against it to detect movement.
     */
    private val anchorLocation = IntArray(2)
    /**
     * Visible display frame from the last computePlacement; the global layout listener treats any
     * change in it as a reason to react.
     */
    private val windowFrame = Rect()
    /**
     * tryShow skips re-showing when a new placement equals this one, and dismiss resets it to null
     * so the next show is not skipped.
     */
    private var currentPlacement: Placement? = null
    /**
     * Milliseconds until auto-dismiss; 0 or less disables the timer and makes the tracked type
     * "bubble_click".
     */
    private var duration: Long = 0L

    /**
     * Holds the bubble's content view built by tryShow, not the anchor; repositionIfNeeded
     * measures it again.
     */
    private var anchor: View? = null
    /**
     * The real anchor, which the listeners and the dismiss timer are registered on.
     */
    private var attachedView: View? = null
    private var dismissOnScroll: Boolean = false
    private var dismissOnGlobalLayout: Boolean = false
    private var parentRecycler: FakeScrollRecyclerView? = null

    /**
     * 是否正在显示
     */
    var showing = false

    fun setContent(content: String): PopupTip {
        this.content = content
        return this
    }

    fun setContentView(contentView: View): PopupTip {
        this.contentView = contentView
        return this
    }

    fun setClickListener(listener: () -> Unit): PopupTip {
        this.clickListener = listener
        return this
    }

    fun setDuration(duration: Long): PopupTip {
        this.duration = duration
        return this
    }

    fun setVerticalMargin(verticalMargin: Int): PopupTip {
        this.verticalMargin = verticalMargin
        return this
    }

    /**
     * Builds a new bubble root on every call, so each show gets a fresh view tree.
     */
    private fun createView(): View {
        val root = ViewUtils.inflateAttached(context, R.layout.layout_popup_tip, FrameLayout(context))
        // view for content
        contentView?.let { contentView ->
            val container = root.findViewById<FrameLayout>(R.id.lay_content_container)
            container.removeAllViews()
            (contentView.parent as? ViewGroup)?.removeView(contentView)
            container.addView(contentView)
        } ?: run {
            // text view for content
            val tv = root.findViewById<TextView>(R.id.tv_tip)
            tv.text = content
            tv.setTextColor(textColor)
            val size = textSize.toFloat()
            // When the style gives no size, the value is -1, so the layout's own text size stays.
            if (size > 0) tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
        }
        // The tip is dismissed before the listeners run, so a listener that shows it again is not
        // blocked by showing.
        root.setOnClickListener {
            dismiss()
            clickListener?.invoke()
            actionListener?.invoke("click")
        }
        root.minimumWidth = computeMinWidth()
        return root
    }

    fun showOn(anchor: View): PopupTip {
        // Posting delays placement until the anchor has had a chance to be laid out, since
        // computePlacement returns null while its size is zero.
        anchor.post { anchorTo(anchor) }
        return this
    }

    fun anchorTo(anchor: View): PopupTip {
        if (showing) {
            return this
        }
        // 尝试跟随显示
        val anchorToNull = fun(anchorView: View) {
            // Removing the listener first keeps the retry listener registered at most once.
            anchorView.removeOnLayoutChangeListener(layoutChangeListener)
            val shown = tryShow(anchorView)
            if (!shown) {
                // Placement failed or matched the current one; layoutChangeListener retries on
                // each later layout change of the anchor.
                anchorView.addOnLayoutChangeListener(layoutChangeListener)
            }
        }.takeIf { anchor.isShown && !ContextUtils.isActivityGone(anchor.context) }

        if (anchorToNull != null) {
            anchorToNull(anchor!!)
        }
        // Tracks events under the anchor's view name, with type "bubble_show" for timed tips and
        // "bubble_click" otherwise.
        actionListener = {
            ServiceHub.statService.trackAction(
                it,
                PageTrack
                    .of("bubble_guide", ServiceHub.statService.getViewName(anchor))
                    .addParams(
                        mapOf(
                            "title" to content.orEmpty(),
                            "type" to if (duration > 0) "bubble_show" else "bubble_click"
                        )
                    )
            )
        }
        // The view event is reported right after the attempt, whether or not the bubble appeared.
        actionListener!!("view")
        return this
    }

    fun setDismissOnScroll(): PopupTip {
        this.dismissOnScroll = true
        return this
    }

    fun setDismissOnGlobalLayout(): PopupTip {
        this.dismissOnGlobalLayout = true
        return this
    }

    private fun tryShow(anchor: View): Boolean {
        val contentView = createView()
        this.anchor = contentView

        // 计算 Placement
        var placement: Placement? = computePlacement(contentView, anchor)
        // An identical placement means the window already on screen is correct, so nothing is
        // rebuilt and false is returned.
        if (placement == currentPlacement) {
            placement = null
        }
        placement?.let {
            // Runs before currentPlacement is set, because dismiss resets currentPlacement to
            // null.
            dismiss()
            currentPlacement = placement
            Logger.d("show popup tip of ${placement.offsetX} ${placement.offsetY}")

            val window = PopupWindow(contentView, placement.width, placement.height)
            val background = if (strokeWidth > 0) {
                BubbleDrawable(
                    backgroundColor,
                    cornerRadius,
                    arrowWidth,
                    strokeColor,
                    strokeWidth
                )
            } else {
                BubbleDrawable(backgroundColor, cornerRadius, arrowWidth)
            }
            // The arrow goes on top when the bubble sits below the anchor, offset by the same
            // amount used to position the window.
            background.setArrow(!it.above, it.arrowOffset)
            window.setBackgroundDrawable(background)
            window.isOutsideTouchable = false
            // Offsets are relative to the anchor's bottom-left corner, as computed by
            // computePlacement.
            window.showAsDropDown(anchor, placement.offsetX, placement.offsetY)
            window.setOnDismissListener(DismissListener(it, this, anchor))
            popupWindow = window

            attachListeners(anchor)
            if (duration > 0) {
                // Posted on the anchor, which attachListeners has just stored in attachedView, so
                // dismiss can cancel it there.
                anchor.postDelayed(dismissRunnable, duration)
            }
            showing = true
        }
        return placement != null
    }

    fun dismiss() {
        if (!showing) {
            return
        }
        dismissListener?.invoke()
        // This must come before detachListeners, which sets attachedView to null and would leave
        // the timer pending.
        attachedView?.removeCallbacks(dismissRunnable)
        if (popupWindow != null) {
            popupWindow!!.dismiss()
            popupWindow = null
        }
        currentPlacement = null
        showing = false
        detachListeners()
    }

    private var dismissListener: (() -> Unit)? = null

    private val dismissRunnable = Runnable { dismiss() }

    private fun repositionIfNeeded() {
        if (null != popupWindow && popupWindow!!.background is BubbleDrawable) {
            if (null != anchor && null != attachedView) {
                // Re-measures the stored content view, whose arrow padding is already set, against
                // the current anchor state.
                val placement = computePlacement(anchor!!, attachedView!!)
                if (null != placement && placement != currentPlacement) {
                    // tryShow builds a new content view and replaces the window at the new
                    // placement.
                    tryShow(attachedView!!)
                }
            }
        }
    }

    private fun computePlacement(contentView: View, anchor: View): Placement? {
        anchor.getLocationOnScreen(anchorLocation)
        val anchorWidth = anchor.width
        val anchorHeight = anchor.height
        // A zero-sized anchor has not been laid out, so there is nothing to place against yet.
        if (anchorWidth <= 0 || anchorHeight <= 0) {
            return null
        }

        val contentParent = anchor.rootView.findViewById<View>(android.R.id.content) ?: return null
        contentParent.getWindowVisibleDisplayFrame(windowFrame)
        val spaceAbove = anchorLocation[1]
        // For example, with a frame height of 2000 and an anchor at y 1500 that is 100 tall, there
        // are 400 px below and 1500 px above, so the bubble goes above.
        val spaceBelow = windowFrame.height() - anchorLocation[1] - anchorHeight
        // Half the arrow width is the height the arrow adds to the bubble.
        val peak = arrowWidth / 2

        contentView.measure(
            View.MeasureSpec.makeMeasureSpec(
                windowFrame.width() - 2 * horizontalMargin,
                View.MeasureSpec.AT_MOST
            ),
            View.MeasureSpec.makeMeasureSpec(windowFrame.height(), View.MeasureSpec.AT_MOST)
        )
        val width = contentView.measuredWidth
        var height = contentView.measuredHeight
        val hasPadding = contentView.paddingTop > 0 || contentView.paddingBottom > 0
        // On the first measure of a fresh view, the arrow padding set below is not counted yet, so
        // peak is added; a view padded by an earlier call already includes it.
        if (!hasPadding) height += peak
        var above = spaceAbove > spaceBelow
        if (aboveIfEnough && spaceAbove > height) above = true
        if (belowIfEnough && spaceBelow > height) above = false

        // Reserves room for the arrow on the side facing the anchor.
        contentView.setPadding(0, if (above) 0 else peak, 0, if (above) peak else 0)

        val center = anchorLocation[0] + anchorWidth / 2
        val endSpace = windowFrame.width() - center
        val minWidth = computeMinWidth()
        val diff = width - minWidth
        // offsetCompat, computed next, is the distance from the bubble's left edge to the start of
        // a minWidth-wide segment centered on the anchor, kept within 0..diff.
        val halfMinWidth = minWidth / 2

        // keep the arrow pointing at the anchor center while the bubble stays inside the window
        val offsetCompat = if (center < halfMinWidth) {
            // The anchor center is too close to the left edge, so the segment sits at the bubble's
            // far left.
            0
        } else if (endSpace < halfMinWidth) {
            // The anchor center is too close to the right edge, so the segment sits at the
            // bubble's far right.
            diff
        } else {
            val startCompat = center - halfMinWidth
            val endCompat = endSpace - halfMinWidth
            if (center < endSpace) {
                val minOffset = max(0, diff - endCompat)
                // This centers the bubble on the anchor when there is room, but never lets its
                // right edge pass the window (minOffset). Example: a frame 1080 wide, margin 30,
                // minWidth 60, width 400 and center 100 give diff 340, startCompat 70 and offset
                // min(70, 170) = 70.
                var offset = min(startCompat, diff / 2).coerceAtLeast(minOffset)
                if (startCompat - offset < horizontalMargin) {
                    // Continuing the example, 70 - 70 = 0 is below the margin 30, so the offset
                    // becomes 40 and the bubble's left edge lands at 100 - 30 - 40 = 30.
                    offset = (startCompat - horizontalMargin).coerceAtMost(startCompat)
                        .coerceAtLeast(minOffset)
                }
                offset
            } else {
                val minStartOffset = max(0, diff - startCompat)
                // The same rule, mirrored and measured from the right, for an anchor in the right
                // half; the result is converted back to a left-based offset by subtracting it from
                // diff.
                val startOffset = max(min(diff / 2, endCompat), minStartOffset)
                diff - if (endCompat - startOffset < horizontalMargin) {
                    (endCompat - horizontalMargin).coerceAtMost(endCompat)
                        .coerceAtLeast(minStartOffset)
                } else {
                    startOffset
                }
            }
        }

        // The anchor's left plus offsetX is center - halfMinWidth - offsetCompat; for example,
        // left 50, width 100 and offsetCompat 40 give -20, so the bubble's left edge is at 30.
        val offsetX = -(offsetCompat + halfMinWidth - anchorWidth / 2)
        // Above the anchor, the anchor's height, the bubble's height and the margin are all
        // subtracted from its bottom; for example, 100, 120 and 10 give -230.
        val offsetY = if (above) -(anchorHeight + height + verticalMargin) else verticalMargin

        val placement = Placement()
        placement.above = above
        placement.arrowOffset = offsetCompat
        placement.width = width
        placement.height = height
        placement.anchorX = anchorLocation[0]
        placement.anchorY = anchorLocation[1]
        placement.offsetX = offsetX
        placement.offsetY = offsetY
        return placement
    }

    /**
     * attachedView is cleared first and the listeners are removed from the captured target.
     */
    private fun detachListeners() {
        if (null != attachedView) {
            val target = attachedView!!
            attachedView = null
            val vto = target.viewTreeObserver
            vto.removeOnScrollChangedListener(scrollListener)
            vto.removeOnGlobalLayoutListener(layoutListener)
            target.removeOnLayoutChangeListener(layoutChangeListener)
            parentRecycler?.removeFakeScrollListener(scaffoldListener)
            parentRecycler = null
        }
    }

    /**
     * Detaching first leaves listeners on only one anchor at a time.
     */
    private fun attachListeners(anchor: View) {
        detachListeners()
        attachedView = anchor
        val vto = anchor.viewTreeObserver
        vto.addOnScrollChangedListener(scrollListener)
        vto.addOnGlobalLayoutListener(layoutListener)

        // Only a FakeScrollRecyclerView that findParentRecycler finds above the anchor gets
        // scaffoldListener.
        parentRecycler = FakeScrollRecyclerView.findParentRecycler(anchor)?.apply {
            addFakeScrollListener(scaffoldListener)
        }
    }

    private val scrollListener = object : ViewTreeObserver.OnScrollChangedListener {
        override fun onScrollChanged() {
            attachedView?.let { anchor ->
                val current = IntArray(2)
                anchor.getLocationInWindow(current)
                // Only a change from the position recorded at the last placement triggers a
                // dismiss or a reposition.
                if (current[0] != anchorLocation[0] || current[1] != anchorLocation[1]) {
                    if (dismissOnScroll) {
                        dismiss()
                    } else {
                        repositionIfNeeded()
                    }
                }
            }
        }
    }

    private val layoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            attachedView?.let { anchor ->
                val isWindowFrameChanged: Boolean =
                    anchor.rootView.findViewById<View>(android.R.id.content)?.let { layout ->
                        val current = Rect()
                        layout.getWindowVisibleDisplayFrame(current)
                        // A changed visible frame, for example one shrunk by the soft keyboard,
                        // counts as a layout change even if the anchor did not move.
                        windowFrame != current
                    } ?: false

                val onGlobalLayout = if (isWindowFrameChanged) {
                    true
                } else {
                    // check anchor attached
                    val current = IntArray(2)
                    anchor.getLocationInWindow(current)
                    val currentX = current[0]
                    val currentY = current[1]
                    // A location outside 0..screen size dismisses the tip and yields false, so no
                    // reposition follows.
                    if (currentX >= 0 && currentX <= DisplayUtil.screenWidth
                        && currentY >= 0 && currentY <= DisplayUtil.screenHeight
                    ) {
                        currentX != anchorLocation[0] || currentY != anchorLocation[1]
                    } else {
                        dismiss()
                        false
                    }
                }
                if (onGlobalLayout) {
                    if (dismissOnGlobalLayout) {
                        dismiss()
                    } else {
                        repositionIfNeeded()
                    }
                }
            }
        }
    }

    private val layoutChangeListener = object : View.OnLayoutChangeListener {
        override fun onLayoutChange(
            v: View,
            left: Int,
            top: Int,
            right: Int,
            bottom: Int,
            oldLeft: Int,
            oldTop: Int,
            oldRight: Int,
            oldBottom: Int,
        ) {
            // Runs on each layout of the anchor until a show succeeds, then unregisters itself.
            val shown = tryShow(v)
            if (shown) {
                v.removeOnLayoutChangeListener(this)
            }
        }
    }

    private val scaffoldListener = object : FakeScrollRecyclerView.FakeScrollListener {
        override fun onFakeScroll() {
            // Without dismissOnScroll, fake scrolls are ignored, unlike real scrolls, which
            // reposition the bubble.
            if (dismissOnScroll) {
                dismiss()
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        dismiss()
    }

    /**
     * Equality over all eight fields lets tryShow and repositionIfNeeded skip rebuilding when
     * nothing changed.
     */
    internal class Placement {
        var above: Boolean = false
        var arrowOffset: Int = 0
        var width: Int = 0
        var height: Int = 0
        var anchorX: Int = 0
        var anchorY: Int = 0
        var offsetX: Int = 0
        var offsetY: Int = 0

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as Placement

            if (above != other.above) return false
            if (arrowOffset != other.arrowOffset) return false
            if (width != other.width) return false
            if (height != other.height) return false
            if (anchorX != other.anchorX) return false
            if (anchorY != other.anchorY) return false
            if (offsetX != other.offsetX) return false
            return offsetY == other.offsetY
        }

        override fun hashCode(): Int {
            var result = above.hashCode()
            result = 31 * result + arrowOffset
            result = 31 * result + width
            result = 31 * result + height
            result = 31 * result + anchorX
            result = 31 * result + anchorY
            result = 31 * result + offsetX
            result = 31 * result + offsetY
            return result
        }
    }


    init {
        // Dimension resources supply the defaults, and the style's attributes override them.
        val defaultCornerRadius = context.dimensionPixelSize(R.dimen.popup_tip_default_corner_radius)
        val defaultArrowWidth = context.dimensionPixelSize(R.dimen.popup_tip_default_arrow_width)
        val defaultVerticalMargin = context.dimensionPixelSize(R.dimen.popup_tip_default_vertical_margin)
        val defaultHorizontalMargin = context.dimensionPixelSize(R.dimen.popup_tip_default_horizontal_margin)

        context.useAttrs(styleAttr, R.styleable.PopupTip) {
            cornerRadius =
                getDimensionPixelSize(R.styleable.PopupTip_pt_corner_radius, defaultCornerRadius)
            arrowWidth =
                getDimensionPixelSize(R.styleable.PopupTip_pt_arrow_width, defaultArrowWidth)
            verticalMargin = getDimensionPixelSize(
                R.styleable.PopupTip_pt_vertical_margin,
                defaultVerticalMargin
            )
            horizontalMargin = getDimensionPixelSize(
                R.styleable.PopupTip_pt_horizontal_margin,
                defaultHorizontalMargin
            )
            aboveIfEnough = getBoolean(R.styleable.PopupTip_pt_above_anchor_if_enough, false)
            belowIfEnough = getBoolean(R.styleable.PopupTip_pt_below_anchor_if_enough, false)
            backgroundColor = getColor(R.styleable.PopupTip_pt_background_color, Color.TRANSPARENT)
            textColor = getColor(R.styleable.PopupTip_pt_text_color, context.color(R.color.text_dark_gray))
            // -1 marks "not set", so createView applies no text size.
            textSize = getDimensionPixelSize(R.styleable.PopupTip_pt_text_size, -1)
            strokeColor = getColor(R.styleable.PopupTip_pt_stroke_color, Color.TRANSPARENT)
            strokeWidth = getDimensionPixelSize(R.styleable.PopupTip_pt_stroke_width, 0)
        }

        // Registers with the activity that ContextUtils.getAppCompatActivity resolves from the
        // context, which is what makes onDestroy run.
        ContextUtils.getAppCompatActivity(context).lifecycle.addObserver(this)
    }
}
