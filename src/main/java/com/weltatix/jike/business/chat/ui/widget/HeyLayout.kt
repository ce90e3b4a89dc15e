/*
 * Switches this bar between a short hey panel and a taller sticker panel by animating the bar's
 * own layout height through zero. A tap on the hey container opens the sticker panel, and the
 * cancel button, picking a sticker or hideStickerPanel go back. Each switch is one AnimatorSet
 * kept in stickerAnimator, and new switch requests are dropped while it runs. A picked sticker
 * goes to onSendSticker before the collapse starts, and onSwitchPanel fires once the other panel
 * has finished expanding.
 */
package com.weltatix.jike.business.chat.ui.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.jakewharton.rxbinding3.view.clicks
import com.weltatix.jike.business.chat.message.StickerRepository
import com.weltatix.jike.core.click.view.NightFrameLayout
import com.weltatix.jike.data.server.meta.chat.Sticker
import io.belvinor.android.sdk.attr.color
import io.belvinor.android.sdk.attr.dip
import io.belvinor.jellow.R
import kotlinx.android.synthetic.main.chat_layout_hey.view.*

class HeyLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : NightFrameLayout(context, attrs, defStyleAttr) {

    private var heyHeight = 0
    private var stickerHeight = 0
    // Holds the latest switch animation, which isAnimating reads to block overlapping switches.
    private var stickerAnimator: AnimatorSet? = null

    var onSendSticker: ((Sticker) -> Unit)? = null
    var onSwitchPanel: (() -> Unit)? = null

    init {
        View.inflate(context, R.layout.chat_layout_hey, this)
        setBackgroundColor(context.color(R.color.jike_background_white))
        laySticker.setStickers(StickerRepository.defaultStickers)
        layHeyContainer.clicks().subscribe {
            showStickerPanel()
        }
        tvCancel.clicks().subscribe {
            showHeyPanel()
        }
        laySticker.onStickerSelect = {
            onSendSticker?.invoke(it)
            showHeyPanel()
        }

        heyHeight = context.dip(56f)
        laySticker.apply {
            // This measures the grid after setStickers above has given it its items, and the extra
            // 36dp is added on top of the grid's height.
            stickerHeight = getExpectedHeight() + context.dip(36f)
            showScrollBar = false
        }
    }

    fun hideStickerPanel(): Boolean {
        // Returns true only when a visible sticker panel starts collapsing; during a switch, or
        // while this bar is not VISIBLE, nothing happens.
        if (isAnimating || visibility != VISIBLE) return false
        if (layStickerContainer.visibility == VISIBLE) {
            showHeyPanel()
            return true
        }
        return false
    }

    private val isAnimating: Boolean get() = stickerAnimator?.isRunning ?: false

    private fun showStickerPanel() {
        animateSwitch(layHeyContainer, layStickerContainer, heyHeight, stickerHeight)
    }

    private fun showHeyPanel() {
        animateSwitch(layStickerContainer, layHeyContainer, stickerHeight, heyHeight)
    }

    // Collapses the current panel to zero height, then expands the other one
    private fun animateSwitch(hideView: View, showView: View, hideHeight: Int, showHeight: Int) {
        if (isAnimating) return
        val hide = ValueAnimator.ofInt(hideHeight, 0)
        val show = ValueAnimator.ofInt(0, showHeight)

        val updateListener = ValueAnimator.AnimatorUpdateListener { animator ->
            layoutParams.height = animator.animatedValue as Int
            requestLayout()
        }

        hide.addUpdateListener(updateListener)
        show.addUpdateListener(updateListener)
        // The outgoing panel turns GONE only after it has shrunk to zero.
        hide.addListener(StickerHideListener(hideView))
        show.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                // The incoming panel is made visible at height 0, so it grows into view.
                showView.visibility = VISIBLE
            }

            override fun onAnimationEnd(animation: Animator) {
                onSwitchPanel?.invoke()
            }
        })

        stickerAnimator = AnimatorSet().apply {
            playSequentially(hide, show)
            // AnimatorSet gives each child this duration, so a full switch takes about 300 ms, for
            // example 56dp down to 0 and then 0 up to the sticker height.
            duration = 150
            start()
        }
    }

    override fun onDetachedFromWindow() {
        if (isAnimating) {
            stickerAnimator?.cancel()
        }
        super.onDetachedFromWindow()
    }


    private class StickerHideListener(private val target: View) : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            target.visibility = View.GONE
        }
    }
}
