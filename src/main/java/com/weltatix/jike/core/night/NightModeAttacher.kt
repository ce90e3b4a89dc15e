/*
 * Attached to one view, this reads the view's background, tint, text color and compound drawable
 * resource ids from the NightView attributes when it is constructed. The apply methods later
 * resolve those ids again, so the view picks up the current day or night resources. Contexts
 * marked NightThemable are resolved against the application context, and the night filters leave
 * them alone. Actions passed to runAndRegister run at once and run again on every
 * notifyNightModeChanged.
 */
package com.weltatix.jike.core.night

import android.content.Context
import android.graphics.Canvas
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import io.belvinor.jellow.R
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.click.view.DrawableDaTextView
import com.weltatix.jike.core.function.ActionCallback
import com.weltatix.jike.core.log.Logger
import io.belvinor.android.sdk.attr.color
import io.belvinor.android.sdk.attr.drawable
import io.belvinor.android.sdk.attr.useAttrs

/**
 * 夜间主题处理绑定助手
 */
class NightModeAttacher(targetView: View, set: AttributeSet?) {
    private val view = targetView
    private val context: Context = targetView.context

    /**
     * An id that is missing stays -1 (or 0 for textColorRes on a non-TextView), and every apply
     * method acts only on ids greater than 0.
     */
    private var textColorRes = 0
    private var backgroundRes = 0
    private var tintRes = 0
    private var drawableLeftRes = 0
    private var drawableRightRes = 0
    private var drawableTopRes = 0
    private var drawableBottomRes = 0

    /**
     * When set, applyTint callers pass it on so an ImageView keeps no night filter.
     */
    var isShadowDisabled = false

    private val nightModeListeners = mutableListOf<ActionCallback<Boolean>>()
    private val nightActions = mutableListOf<() -> Unit>()

    init {
        view.useAttrs(set, R.styleable.NightView) {
            backgroundRes = getResourceId(R.styleable.NightView_android_background, -1)
            tintRes = getResourceId(R.styleable.NightView_android_tint, -1)
            drawableLeftRes = getResourceId(R.styleable.NightView_android_drawableLeft, -1)
            drawableRightRes = getResourceId(R.styleable.NightView_android_drawableRight, -1)
            drawableTopRes = getResourceId(R.styleable.NightView_android_drawableTop, -1)
            drawableBottomRes = getResourceId(R.styleable.NightView_android_drawableBottom, -1)
            if (view is TextView) {
                textColorRes = getResourceId(R.styleable.NightView_android_textColor, -1)
            }
        }
    }

    /**
     * Each call adds another entry, so registering the same action twice replays it twice.
     */
    fun runAndRegister(callback: () -> Unit) {
        callback()
        nightActions.add(callback)
    }

    /**
     * Listeners are called with false first, then the actions run in the order they were
     * registered.
     */
    fun notifyNightModeChanged() {
        nightModeListeners.forEach { it.call(false) }
        nightActions.forEach { it() }
    }

    fun applyBackground() {
        if (backgroundRes > 0) {
            view.background = ContextCompat.getDrawable(getThemeContext(), backgroundRes)
        }
    }

    fun applyTextColor() {
        if (textColorRes > 0 && view is TextView) {
            view.setTextColor(getThemeContext().color(textColorRes))
        }
    }

    /**
     * The cases are checked in order. A NightThemable context leaves the view untouched, an
     * explicit tint wins in both modes, and otherwise the shared night filter is applied or
     * cleared.
     */
    fun applyTint(skipNightFilter: Boolean) {
        if (view is ImageView) {
            if (context is NightThemable)
                return
            if (tintRes > 0) {
                view.setColorFilter(context.color(tintRes))
            } else {
                if (!skipNightFilter && NightHelper.isNightMode(context)) {
                    view.setColorFilter(tintColor, tintMode)
                } else {
                    view.clearColorFilter()
                }
            }
        }
    }

    /**
     * Registered so the color is resolved again, against the current resources, on each night-mode
     * change.
     */
    fun applyBackgroundColor(@ColorRes color: Int) {
        runAndRegister {
            view.setBackgroundColor(getThemeContext().color(color))
        }
    }

    /**
     * Resolves the text color against the view's own context as a color state list. A failure is
     * logged with the next-log flag set, so in release builds it reaches ReleaseTree and is
     * reported.
     */
    fun applyTextColorSafely() {
        if (view is TextView && textColorRes > 0) {
            try {
                view.setTextColor(ContextCompat.getColorStateList(context, textColorRes))
            } catch (e: Exception) {
                Logger.enableNextLog().logThrowable(e)
            }
        }
    }

    fun applyCompoundDrawablesNight() {
        if (view is TextView && context !is NightThemable) {
            val cds = view.compoundDrawables
            if (view is DrawableDaTextView) {
                view.setCompoundDrawables(cds[0], cds[1], cds[2], cds[3])
            } else {
                // Filters the drawables already on the view, rather than loading them again from
                // the stored ids.
                for (cd in cds) {
                    applyNightFilter(context, cd)
                }
            }
        }
    }

    fun applyCompoundDrawables() {
        if (view !is TextView || context is NightThemable) {
            return
        }
        val drawables = view.compoundDrawables
        // The order left, top, right, bottom matches the parameter order of setCompoundDrawables.
        val nDrawables = arrayOf(
                loadDrawable(drawableLeftRes),
                loadDrawable(drawableTopRes),
                loadDrawable(drawableRightRes),
                loadDrawable(drawableBottomRes)
        )
        // A side with no stored id keeps the drawable it already has.
        view.setCompoundDrawables(
                nDrawables[0] ?: drawables[0],
                nDrawables[1] ?: drawables[1],
                nDrawables[2] ?: drawables[2],
                nDrawables[3] ?: drawables[3]
        )
    }

    private fun loadDrawable(res: Int): Drawable? {
        return if (res <= 0) {
            null
        } else {
            getThemeContext().drawable(res)?.apply {
                // setCompoundDrawables draws using each drawable's own bounds, so the bounds are
                // set to its minimum size here.
                setBounds(0, 0, minimumWidth, minimumHeight)
            }
        }
    }

    /**
     * For NightThemable contexts, resources come from the application context rather than the
     * view's own.
     */
    fun getThemeContext(): Context {
        return when (context) {
            is NightThemable -> ServiceHub.application
            else -> context
        }
    }

    companion object {
        val tintMode: PorterDuff.Mode = PorterDuff.Mode.SRC_ATOP
        /**
         * Resolved once, from the application context, when the companion is first used.
         */
        val tintColor: Int = ServiceHub.application.color(R.color.black_ar30)

        /**
         * A null drawable is ignored. Otherwise the filter is set in night mode and cleared in day
         * mode, so calling this again after a mode change is enough.
         */
        fun applyNightFilter(context: Context, drawable: Drawable?) {
            if (drawable == null) {
                return
            }
            if (NightHelper.isNightMode(context)) {
                drawable.setColorFilter(tintColor, tintMode)
            } else {
                drawable.clearColorFilter()
            }
        }

        fun applyNightCanvasFilter(context: Context, canvas: Canvas) {
            if (NightHelper.isNightMode(context)) {
                // SRC_ATOP tints only pixels already drawn, so this must run after the content is
                // drawn.
                canvas.drawColor(tintColor, tintMode)
            }
        }
    }
}
