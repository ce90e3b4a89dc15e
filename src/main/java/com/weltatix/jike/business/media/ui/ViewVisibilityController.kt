package com.weltatix.jike.business.media.ui

import android.view.View

class ViewVisibilityController(private val view: View) {
    fun show(animate: Boolean) {
        // The animated path makes the view visible at zero alpha so setViewAlpha can fade it in;
        // otherwise the view is shown at full alpha.
        if (animate) {
            view.apply {
                visibility = View.VISIBLE
                alpha = 0.0f
            }
        } else {
            view.apply {
                visibility = View.VISIBLE
                alpha = 1.0f
            }
        }
    }

    fun setViewAlpha(alpha: Float) {
        view.apply {
            this.alpha = alpha
        }
    }

    fun hide(animate: Boolean) {
        // Only a non-animated hide sets GONE here.
        if (!animate) {
            view.visibility = View.GONE
        }
    }
}
