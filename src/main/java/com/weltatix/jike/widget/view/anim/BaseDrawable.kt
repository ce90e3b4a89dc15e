/*
 * Base for the canvas-drawn animation parts: it holds the size given through setSize and a red
 * half-transparent stroke paint for debug outlines. Subclasses override setSize to rebuild their
 * geometry after calling super, and wrap outline drawing in applyDebugPaint so it only happens
 * when the flag is on.
 */
package com.weltatix.jike.widget.view.anim

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import io.belvinor.android.sdk.graphics.setAlpha

// Debug outlines are only drawn while this is switched on.
private const val isDebuggingEnabled = false

abstract class BaseDrawable {

    /**
     * Created on first use only, so with debugging off it is never built.
     */
    private val debugPaint: Paint by lazy {
        Paint().apply {
            isAntiAlias = true
            color = Color.RED
            setAlpha(.5f)
            style = Paint.Style.STROKE
            strokeWidth = 2f
        }
    }

    protected var width = 0
        private set

    protected var height = 0
        private set

    /**
     * Subclasses rely on super running first, since their path rebuilds read width and height.
     */
    open fun setSize(width: Int, height: Int) {
        this.width = width
        this.height = height
    }

    abstract fun draw(canvas: Canvas)

    /**
     * The action receives the debug paint as its receiver and is skipped entirely when the flag is
     * off.
     */
    protected fun applyDebugPaint(action: Paint.() -> Unit) {
        if (isDebuggingEnabled) {
            action(debugPaint)
        }
    }
}
