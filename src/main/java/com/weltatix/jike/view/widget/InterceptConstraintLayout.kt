/*
 * A ConstraintLayout whose touch interception can be decided by a listener set from outside.
 */
package com.weltatix.jike.view.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.constraintlayout.widget.ConstraintLayout

class InterceptConstraintLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : ConstraintLayout(context, attrs, defStyleAttr) {
    private var interceptListener: ((MotionEvent) -> Boolean)? = null

    fun setOnInterceptListener(listener: (MotionEvent) -> Boolean) {
        interceptListener = listener
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // Elvis binds tighter than ||, so the layout's own check runs only when there is no
        // listener or it returns false.
        return interceptListener?.invoke(ev) ?: false || super.onInterceptTouchEvent(ev)
    }
}
