package com.weltatix.jike.business.main.ui

import android.util.TypedValue
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import butterknife.BindView
import com.jakewharton.rxbinding2.view.RxView
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.util.DisplayUtil
import com.weltatix.jike.helper.StatusBarUtils
import com.weltatix.jike.helper.bindLifecycle
import com.weltatix.jike.ui.activity.ViewCacheActivity
import com.weltatix.jike.widget.feedback.GradualMaskFeedback
import com.weltatix.jike.widget.feedback.attachTouchFeedback
import com.weltatix.jike.widget.view.ViewDecorator
import io.belvinor.android.sdk.attr.dip
import io.belvinor.jellow.R

class InitErrorLandActivity : ViewCacheActivity() {

    @BindView(R.id.layChildRoot)
    lateinit var layChildRoot: ViewGroup
    @BindView(R.id.tvRetry)
    lateinit var tvRetry: TextView


    override fun getLayoutResId() = R.layout.activity_init_error_land


    override fun setupContent() {
        // Scale factor from a 640dp design height to the real screen height. It is a fractional
        // value: 2560px over 1280px gives 2, and 1920px over 1280px gives 1.5.
        val dt = DisplayUtil.screenHeight.toFloat() / dip(640)

        for (v in layChildRoot.children) {
            val lp = v.layoutParams as ViewGroup
                    .MarginLayoutParams
            // Every child must use MarginLayoutParams, or the cast above throws.
            lp.topMargin = (lp.topMargin * dt).toInt()
            if (v is TextView) {
                // textSize is in pixels, so the size is set with COMPLEX_UNIT_PX to avoid a second
                // conversion.
                v.setTextSize(TypedValue.COMPLEX_UNIT_PX, v.textSize * dt)
            }
        }

        ViewDecorator.newCornerFill(R.color.jike_yellow)
                .bind(tvRetry)
        // 对 按钮实现 touch 反馈
        tvRetry.attachTouchFeedback(GradualMaskFeedback(dip(4)))
        RxView.clicks(tvRetry).bindLifecycle(this).subscribe {
            // Retry resets the account (back to the splash screen, which routes again) and closes
            // this screen.
            ServiceHub.getAccountService()
                    .reset()
            finish()
        }
    }

    override fun initStatusBarState() {
        super.initStatusBarState()
        StatusBarUtils.adjustContentPadding(this)
    }

    /**
     * Swipe-back is off, so this screen closes only through the retry button.
     */
    override fun isSwipeEnabled() = false
}
