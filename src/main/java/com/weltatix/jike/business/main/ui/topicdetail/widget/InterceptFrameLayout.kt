/*
 * Frame layout that lets its owner take over touch handling: a supplied predicate is consulted
 * before child views receive each event.
 */
package com.weltatix.jike.business.main.ui.topicdetail.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import com.weltatix.jike.core.click.view.NightFrameLayout

class InterceptFrameLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : NightFrameLayout(context, attrs, defStyleAttr) {

    private var interceptFunc: (() -> Boolean)? = null

    fun setInterceptFunc(func: () -> Boolean) {
        interceptFunc = func
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // The predicate wins whenever it returns true; with no predicate set, the default
        // interception decides alone.
        return interceptFunc?.invoke() == true || super.onInterceptTouchEvent(ev)
    }
}
