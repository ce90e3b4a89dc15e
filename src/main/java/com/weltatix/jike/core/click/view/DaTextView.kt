/*
 * A text view that guards clicks through ClickGuard, passes text through EmojiCompat when
 * EmojiConfig.enabled, and follows night mode through a NightModeAttacher created outside edit
 * mode. After each layout on Android O and later, it uses jOOR reflection to null the
 * sStaticLayout field of a DynamicLayout, caching the Reflect wrapper by the layout's hash. With
 * tv_enable_last_line_extra set, onLayout also sets the bottom margin to lineSpacingExtra or 0,
 * depending on the last line's descent.
 */
package com.weltatix.jike.core.click.view

import android.content.Context
import android.os.Build
import android.text.DynamicLayout
import android.text.Layout
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.appcompat.widget.AppCompatTextView
import androidx.emoji.text.EmojiCompat
import io.belvinor.jellow.R
import com.weltatix.jike.core.click.ClickGuard
import com.weltatix.jike.core.click.view.emoji.EmojiConfig
import com.weltatix.jike.core.log.Logger
import com.weltatix.jike.core.night.NightBackgroundView
import com.weltatix.jike.core.night.NightModeAttacher
import com.weltatix.jike.core.util.DeviceUtil
import com.weltatix.jike.core.util.AndroidVersion
import io.belvinor.android.sdk.attr.color
import io.belvinor.android.sdk.attr.useAttrs

open class DaTextView : AppCompatTextView, NightBackgroundView {

    protected lateinit var attacher: NightModeAttacher
    private var paused = false
    /**
     * Read from tv_enable_last_line_extra; when true, onLayout adjusts the bottom margin.
     */
    private var lastLineExtra = false
    /**
     * A single entry pairing a layout's hashCode with its Reflect wrapper; a layout with another
     * hash replaces it.
     */
    private var staticLayoutCache: androidx.core.util.Pair<Int, org.joor.Reflect>? = null

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.textViewStyle)
            : super(context, attrs, defStyleAttr) {
        // Only on devices DeviceUtil flags is the break strategy forced to simple.
        if (DeviceUtil.needsBreakStrategy()) {
            breakStrategy = Layout.BREAK_STRATEGY_SIMPLE
        }
        useAttrs(attrs, R.styleable.DaTextView) {
            lastLineExtra = getBoolean(R.styleable.DaTextView_tv_enable_last_line_extra, false)
        }
        if (!isInEditMode) {
            attacher = NightModeAttacher(this, attrs)
        }
    }

    override fun setOnClickListener(l: View.OnClickListener?) {
        ClickGuard.wrapClickListener({ l -> super.setOnClickListener(l) }, l)
    }

    private fun clearStaticLayoutField(layout: DynamicLayout) {
        try {
            val id = layout.hashCode()
            // The cached wrapper is reused only when the hash matches; androidx Pair fields are
            // nullable, hence the null checks.
            var reflect = staticLayoutCache?.takeIf { it.first != null && it.second != null && it.first == id }?.second
            if (reflect == null) {
                reflect = org.joor.Reflect.on(layout)
                staticLayoutCache = androidx.core.util.Pair(id, reflect)
            }
            reflect!!.set("sStaticLayout", null)
        } catch (e: Exception) {
            Logger.error(e)
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // With no layout yet, both the field clearing and the margin step are skipped.
        val oldLayout = layout ?: return
        if (AndroidVersion.isAtLeast(Build.VERSION_CODES.O) && oldLayout is DynamicLayout) {
            // 清除 DynamicLayout 中静态缓存的 sStaticLayout
            clearStaticLayoutField(oldLayout)
        }
        if (lastLineExtra) {
            // Only MarginLayoutParams can carry the margin; any other params end the method here.
            val params = layoutParams as? ViewGroup.MarginLayoutParams ?: return
            val last = oldLayout
            val fm = paint.fontMetricsInt
            val bottomPadding = last.bottomPadding
            // Example: descent 8 plus bottom padding 2 gives 10.
            val keyDescent = fm.descent + bottomPadding
            val lastLineDescent = last.getLineDescent(lineCount - 1)
            // If the last line's descent also equals 10, the margin becomes lineSpacingExtra
            // truncated by toInt, so 6.7 gives 6; otherwise it is 0.
            val margin = if (keyDescent == lastLineDescent) lineSpacingExtra.toInt() else 0
            if (params.bottomMargin != margin) {
                // The margin change is posted out of the layout pass. Re-checking inside the
                // runnable avoids a redundant requestLayout, and the next onLayout sees equal
                // margins and posts nothing, ending the cycle.
                post {
                    if (params.bottomMargin != margin) {
                        params.bottomMargin = margin
                        requestLayout()
                    }
                }
            }
        }
    }

    override fun setText(emojitxt: CharSequence?, type: TextView.BufferType?) {
        // Null text or disabled emoji support goes straight to the base setter; otherwise
        // EmojiCompat processes the text first.
        emojitxt?.takeIf { EmojiConfig.enabled } ?: let {
            super.setText(emojitxt, type)
            return
        }
        super.setText(EmojiCompat.get().process(emojitxt), type)
    }

    override fun refreshNightTheme() {
        if (!paused) {
            attacher.applyTextColor()
            attacher.applyCompoundDrawablesNight()
            attacher.applyBackground()
            attacher.notifyNightModeChanged()
        }
    }

    override fun addNightAction(callback: () -> Unit) {
        attacher.runAndRegister(callback)
    }

    override fun setBackgroundColorRes(@ColorRes res: Int) = attacher.applyBackgroundColor(res)

    fun setTextColorRes(@ColorRes res: Int) {
        // The color is resolved against the attacher's theme context inside the action each time
        // it runs, rather than once here.
        addNightAction {
            setTextColor(attacher.getThemeContext().color(res))
        }
    }
}
