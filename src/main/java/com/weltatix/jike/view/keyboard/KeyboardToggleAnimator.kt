/*
 * Moves an InputLayout with the keyboard. When the keyboard shows, its bottom margin animates from
 * 0 to the reported keyboard height. When it hides, the margin snaps back to 0. If
 * toggleVisibility is set, the layout is also shown or hidden. The owned KeyboardObserver's layout
 * listener is removed once the input layout detaches from its window.
 */
package com.weltatix.jike.view.keyboard

import android.animation.ValueAnimator
import android.app.Activity
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import com.jakewharton.rxbinding2.internal.AnyToUnit
import com.jakewharton.rxbinding2.view.RxView
import com.weltatix.jike.view.widget.input.InputLayout
import io.belvinor.android.sdk.core.view.updateMargin

open class KeyboardToggleAnimator(host: Activity, protected val inputLayout: InputLayout, protected val toggleVisibility: Boolean) {

    private val keyboardObserver = KeyboardObserver(host)
    private val animator = ValueAnimator()

    val isKeyboardVisible
        get() = keyboardObserver.isKeyboardShown

    init {
        animator.apply {
            duration = 1000L
            interpolator = AccelerateDecelerateInterpolator()
            // Values come from setIntValues, so the cast to Int holds.
            addUpdateListener { inputLayout.updateMargin(bottom = it.animatedValue as Int) }
        }
        addKeyboardToggleListener { shown, keyBoardHeight ->
            if (animator.isRunning) {
                animator.cancel()
            }
            if (shown) {
                if (toggleVisibility) {
                    inputLayout.visibility = View.VISIBLE
                }
                animator.setIntValues(0, keyBoardHeight)
                // 从动画 4/5 处开始播放
                animator.currentPlayTime = animator.duration * 4 / 5
                animator.start()
            } else {
                inputLayout.updateMargin(bottom = 0)
                if (toggleVisibility) {
                    inputLayout.visibility = View.INVISIBLE
                }
            }
        }
        RxView.detaches(inputLayout)
                .map(AnyToUnit)
                .subscribe {
                    keyboardObserver.unregisterLayoutListener()
                }
    }

    fun addKeyboardToggleListener(keyboardToggleListener: (Boolean, Int) -> Unit) {
        keyboardObserver.addKeyboardToggleListener(keyboardToggleListener)
    }
}
