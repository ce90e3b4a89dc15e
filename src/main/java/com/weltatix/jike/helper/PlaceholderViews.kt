/*
 * Builds the placeholder views shown when a list is empty or loading failed, by inflating a layout
 * into the given container and filling in its image, texts and click handling. The two empty-view
 * builders set the picture and tip text, and the button variant also styles an action button that
 * runs a callback. The error view styles its retry label and forwards taps to the caller. Each
 * call inflates a fresh view, so callers own adding, reusing or removing it.
 */
package com.weltatix.jike.helper

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import com.jakewharton.rxbinding2.view.RxView
import com.weltatix.jike.core.util.SystemUtil
import com.weltatix.jike.core.util.ViewUtils
import com.weltatix.jike.widget.feedback.ScaleTouchFeedback
import com.weltatix.jike.widget.feedback.TouchFeedback
import com.weltatix.jike.widget.view.ViewDecorator
import io.belvinor.android.sdk.attr.dip
import io.belvinor.android.sdk.core.view.setDrawableLeft
import io.belvinor.jellow.R

/**
 * 提供占位用 View 的创建方法
 *
 */
object PlaceholderViews {

    @JvmStatic
    fun createEmptyView(container: ViewGroup, emptyContent: String, topMargin: Int = -1, @DrawableRes resId: Int = R.drawable.placeholder_topic_has_no_message): View {
        val context = container.context
        val emptyView = ViewUtils.inflate(context, R.layout.layout_empty_view, container)
        // The default of -1 leaves the inflated margins untouched; any value from 0 up is read as
        // dp and written to both the top and the bottom margin, so 20 gives context.dip(20f) above
        // and below. The cast throws if the inflated view's layout params are not
        // MarginLayoutParams.
        if (topMargin >= 0) {
            (emptyView.layoutParams as ViewGroup.MarginLayoutParams).topMargin = context.dip(topMargin.toFloat())
            (emptyView.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin = context.dip(topMargin.toFloat())
        }
        SystemUtil.findCachedView<ImageView>(emptyView, R.id.iv_pic).setImageResource(resId)
        SystemUtil.findCachedView<TextView>(emptyView, R.id.tv_title).text = emptyContent

        return emptyView
    }

    @JvmStatic
    fun createErrorView(container: ViewGroup, retryClick: () -> Unit): View {
        val context = container.context
        val errorView = ViewUtils.inflate(context, R.layout.layout_error, container)
        val tvRetry = SystemUtil.findCachedView<TextView>(errorView, R.id.tv_retry)
        val tvFailure = SystemUtil.findCachedView<TextView>(errorView, R.id.tv_failure)

        // Gives the retry label a gray outline with 3-unit rounded corners, then a scale effect on
        // touch.
        ViewDecorator.newStroke(R.color.jike_text_medium_gray)
                .setCornerRadius(3f)
                .bind(tvRetry)
        TouchFeedback.attachTouchFeedback(tvRetry, ScaleTouchFeedback())

        // The subscription is not kept, so retryClick fires on every tap for as long as the view
        // lives.
        RxView.clicks(tvRetry)
                .doOnNext { retryClick() }
                .subscribe()

        return errorView
    }

    fun createEmptyViewWithButton(container: ViewGroup,
                                  @DrawableRes imageResId: Int,
                                  tipText: String,
                                  actionText: String,
                                  @DrawableRes actionIcon: Int,
                                  action: () -> Unit
    ): View {
        val context = container.context
        val emptyView = ViewUtils.inflate(context, R.layout.layout_empty_view_with_btn, container)
        val mIvPicView = emptyView.findViewById<ImageView>(R.id.iv_pic)
        mIvPicView.setImageResource(imageResId)

        val mTvTipView = emptyView.findViewById<TextView>(R.id.tv_tip)
        mTvTipView.text = tipText

        val mTvActionView = emptyView.findViewById<TextView>(R.id.tv_action)
        mTvActionView.text = actionText
        // The icon goes to the left of the label, with 12 dp converted to pixels passed along with
        // it.
        mTvActionView.setDrawableLeft(actionIcon, mTvActionView.context.dip(12F))
        // Each tap emits into ActionConsumer, which runs action; the other constructor arguments
        // only travel with it.
        RxView.clicks(mTvActionView).subscribe(ActionConsumer<Any>(imageResId, tipText, actionText, actionIcon, action))

        // The yellow rounded fill with radius 4 is applied after the click wiring and does not
        // affect it.
        ViewDecorator.newCornerFill(R.color.jike_yellow)
                .setRadius(4f)
                .bind(mTvActionView)
        return emptyView
    }
}
