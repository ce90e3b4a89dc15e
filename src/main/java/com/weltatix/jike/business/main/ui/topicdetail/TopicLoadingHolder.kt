/*
 * Swaps a loading indicator or an error placeholder into a FrameLayout container. Each show call
 * clears the container, adds its single view and makes the container visible. hide fades the
 * container out and empties it. Both views are created lazily on first use and reused afterwards,
 * so the same instance is added back each time.
 */
package com.weltatix.jike.business.main.ui.topicdetail

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import com.weltatix.jike.core.util.ContextUtils
import com.weltatix.jike.core.util.ViewUtils
import com.weltatix.jike.helper.PlaceholderViews
import com.weltatix.jike.view.widget.ViewAnimUtils
import io.belvinor.android.sdk.core.view.setVisibleOrGone
import io.belvinor.jellow.R

class TopicLoadingHolder(private val container: FrameLayout) {
    private val context: Context = container.context
    private val loadingView by lazy {
        ViewUtils.inflate(context, R.layout.layout_ball_loading_auto)
    }
    private val errorView by lazy {
        PlaceholderViews.createErrorView(container) {
            // Retrying from the error view recreates the whole hosting activity rather than
            // reloading in place.
            ContextUtils.getActivity(context).recreate()
        }
    }

    fun showLoading() {
        container.removeAllViews()
        container.addView(loadingView, FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply { gravity = Gravity.CENTER })
        container.setVisibleOrGone { true }
    }

    fun hide() {
        ViewAnimUtils.fadeOut(container, 150)
        container.removeAllViews()
    }

    fun showError() {
        container.removeAllViews()
        container.addView(errorView)
        container.setVisibleOrGone { true }
    }
}
