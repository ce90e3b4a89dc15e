/*
 * Slides a folder list down from above, with a fading shadow and a rotating arrow. toggle chooses
 * between opening and closing from the list's current visibility. It animates translationY between
 * -panelHeight and 0 while the arrow turns between 0 and 180 degrees. The panel height is fixed on
 * the first open, and tapping the shadow toggles the panel.
 */
package com.weltatix.jike.business.picture.ui.presenter

import com.weltatix.jike.core.util.SystemUtil

import android.animation.Animator
import android.animation.ValueAnimator
import android.view.View
import android.view.ViewGroup
import android.animation.AnimatorListenerAdapter
import com.weltatix.jike.core.util.DisplayUtil
import com.weltatix.jike.view.widget.fadeIn
import com.weltatix.jike.view.widget.fadeOut
import io.belvinor.android.sdk.attr.dip
import io.belvinor.jellow.R

class FolderPanel(viewGroup: ViewGroup) {
    private val listFolder = SystemUtil.findCachedView<View>(viewGroup, R.id.list_folder)
    private val shadowView = SystemUtil.findCachedView<View>(viewGroup, R.id.bg_shadow)
    private val arrowView = SystemUtil.findCachedView<View>(viewGroup, R.id.iv_arrow)

    init {
        shadowView.setOnClickListener { toggle(0) }
    }

    private var panelHeight: Int = 0

    fun toggle(position: Int) {
        // Only animatedFraction is read, and it runs from 0 to 1 whatever values are given.
        val animator = ValueAnimator.ofFloat(1f)
        if (listFolder.visibility == View.VISIBLE) {
            animator.addUpdateListener { a ->
                val p = a.animatedFraction
                listFolder.translationY = -panelHeight * p
                arrowView.rotation = 180 - p * 180
            }
            animator.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // Setting GONE only at the end keeps the list visible while it slides up.
                    listFolder.visibility = View.GONE
                }
            })
            animator.start()
            shadowView.fadeOut()
        } else {
            // The height is worked out once: position times 102dp, capped at half the screen. For
            // example, with 306px per row and a 2000px screen, 3 rows give 918 and 8 rows cap at
            // 1000. Later toggles reuse this value whatever position they pass.
            if (panelHeight == 0) {
                val h = DisplayUtil.screenHeight / 2
                panelHeight = Math.min(position * shadowView.context.dip(102f), h)
                listFolder.layoutParams.height = panelHeight
            }

            animator.addUpdateListener { a ->
                val p = a.animatedFraction
                listFolder.translationY = -panelHeight + panelHeight * p
                arrowView.rotation = 180 * p
            }
            animator.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    // Setting VISIBLE at the start lets the slide down be seen.
                    listFolder.visibility = View.VISIBLE
                }
            })
            animator.start()
            shadowView.fadeIn()
        }
    }
}
