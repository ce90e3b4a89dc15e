/*
 * Turns touches on a TextView into clicks on BaseClickSpan spans and forwards all other touches to
 * a root view stored in a view tag. A hit span records the down time and fires on an up that comes
 * before the long-press timeout. It also carries a pressed highlight that is tracked in another
 * tag. A third tag marks an event stream already sent to the root, so that a later span hit sends
 * the root a cancel.
 */
package com.weltatix.jike.widget.view.slicetext

import android.annotation.SuppressLint
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.TextView
import com.weltatix.jike.core.log.Logger
import io.belvinor.jellow.R
import com.weltatix.jike.widget.view.slicetext.span.BaseClickSpan

class SliceTouchListener : View.OnTouchListener {
    private var lastDownTime = 0L

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View?, event: MotionEvent): Boolean {
        val textView = v as? TextView ?: return false
        val text = textView.text as? Spanned ?: return false
        return handleTouch(textView, text, event)
    }

    private fun handleTouch(view: TextView, text: Spanned, event: MotionEvent): Boolean {
        try {
            val action = event.action

            // Moves the touch point into layout coordinates by removing padding and adding scroll.
            var x = event.x.toInt()
            var y = event.y.toInt()

            x -= view.totalPaddingLeft
            y -= view.totalPaddingTop

            x += view.scrollX
            y += view.scrollY

            val layout = view.layout
            val line = layout.getLineForVertical(y)
            var span = findSpanAt(view, text, line, x)
            // A touch in the extra spacing just above the next line is also tested against that
            // line.
            if (span == null && line < layout.lineCount - 1 && layout.getLineTop(line + 1) - y < view.lineSpacingExtra) {
                span = findSpanAt(view, text, line + 1, x)
            }

            var consume = false
            // hit test span
            if (span != null) {
                if (action == MotionEvent.ACTION_DOWN) {
                    lastDownTime = System.currentTimeMillis()
                } else if (action == MotionEvent.ACTION_UP
                        && System.currentTimeMillis() - lastDownTime <= ViewConfiguration.getLongPressTimeout()) {
                    span.onClick(view)
                }
                if (view.getTag(R.id.slice_text_dispatch_event_not_finish) != null) {
                    // The root already received earlier events of this gesture, so it is told to
                    // cancel before the span takes over.
                    event.action = MotionEvent.ACTION_CANCEL
                    dispatchToRootView(view, event)
                }
                consume = true
            }
            // 取消上次的 pressing span
            val lastPressingSpan = view.getTag(R.id.slice_text_span_event_not_finish) as? BaseClickSpan
            // The highlight is shown only on down. Any other action clears the previous span's
            // highlight and stores null.
            val pressingSpan = if (action == MotionEvent.ACTION_DOWN) span else null
            if (lastPressingSpan != pressingSpan) {
                lastPressingSpan?.setBgColor(view, 0)
                pressingSpan?.setBgColor(view, pressingSpan.highlightColor)
                view.setTag(R.id.slice_text_span_event_not_finish, pressingSpan)
            }

            // dispatch to root view when no spans hit
            if (!consume && !dispatchToRootView(view, event)) {
                return false
            }
            return true
        } catch (e: Exception) {
            Logger.instance().error(e)
            // Errors are logged and the event is still consumed.
            return true
        }
    }

    private fun findSpanAt(view: TextView, text: Spanned, line: Int, x: Int): BaseClickSpan? {
        val layout = view.layout
        val offset = layout.getOffsetForHorizontal(line, x.toFloat())
        // Only the first ClickableSpan is checked, and it counts only if it is a BaseClickSpan
        // with a click block.
        val span = (text.getSpans<ClickableSpan>(offset, offset, ClickableSpan::class.java)
                .firstOrNull() as? BaseClickSpan)
                ?.takeIf { it.hasClickBlock }
                ?: return null
        val lineStart = layout.getLineStart(line)
        val startOffset = text.getSpanEnd(span)
        // Despite its name, startOffset is the span's end. A hit needs x to be no farther right
        // than the width of the text from the line start to that end, so touches past the end of a
        // span's text on its last line miss.
        if (startOffset >= lineStart && lineStart < text.length && startOffset >= 0) {
            val subSequence = text.subSequence(lineStart, startOffset)
            val startX = view.paint.measureText(subSequence, 0, subSequence.length)
            if (x <= startX) {
                return span
            }
        }
        return null
    }

    private fun dispatchToRootView(view: View, event: MotionEvent): Boolean {
        // Without a root tag, nothing is dispatched and false is returned.
        val root = view.getTag(R.id.slice_text_root_view) as? View ?: return false
        root.onTouchEvent(event)
        // The tag stays set until up or cancel, marking the gesture as not yet finished at the
        // root.
        view.setTag(R.id.slice_text_dispatch_event_not_finish, when (event.action) {
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> null
            else -> Any()
        })
        return true
    }

}
