/*
 * Shows a full-screen pager of pictures where the user can check or uncheck each one toward a
 * shared choice list, up to its limit. checkIntent must succeed first: it takes the PictureChoice
 * from the options, and setupContent then draws the check state and count. Every toggle posts a
 * PickOptions event with the URL, and confirming posts PickOptions(true), so other screens keep
 * their selection in step.
 */
package com.weltatix.jike.business.picture.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import butterknife.BindView
import com.jakewharton.rxbinding2.view.RxView
import com.weltatix.jike.business.picture.options.PickOptions
import com.weltatix.jike.business.picture.model.PictureChoice
import com.weltatix.jike.core.toast.Toaster
import com.weltatix.jike.core.util.DisplayUtil
import com.weltatix.jike.core.util.ResUtil
import com.weltatix.jike.global.bus.EventBusHelper
import com.weltatix.jike.widget.feedback.ScaleTouchFeedback
import com.weltatix.jike.widget.feedback.TouchFeedback
import com.weltatix.jike.widget.view.ViewDecorator
import io.belvinor.android.sdk.attr.color
import io.belvinor.android.sdk.core.view.takeIfVisible
import io.belvinor.jellow.R

/**
 * Selection is tracked by picture URL in extraOption.options, not by pager position.
 */
class ImagePickDetailActivity : BasePictureActivity(), ImagePickMarker {
    private lateinit var extraOption: PictureChoice

    @BindView(R.id.lay_container_header)
    lateinit var layContainerHeader: View
    @BindView(R.id.iv_back)
    lateinit var ivBack: View
    @BindView(R.id.tv_confirm)
    lateinit var tvConfirm: TextView
    @BindView(R.id.tv_selected)
    lateinit var tvSelected: TextView
    @BindView(R.id.iv_check)
    lateinit var ivCheck: ImageView
    @BindView(R.id.lay_check)
    lateinit var layCheck: View

    override fun checkIntent(intent: Intent): Boolean {
        if (super.checkIntent(intent)) {
            // Turns off the base class's own check mode; this screen handles checking itself.
            picOption.checkable = false

            // With no choice there is nothing to pick into, so the screen closes and reports
            // failure.
            if (picOption.choice == null) {
                exit()
                return false
            }
            extraOption = picOption.choice!!
            return true
        } else {
            return false
        }
    }

    override fun getLayoutResId(): Int = R.layout.activity_image_pick_detail

    override fun setupContent() {
        super.setupContent()
        //为状态栏留出空间
        layContainerHeader.layoutParams.let {
            it.height += DisplayUtil.statusBarHeight
            layContainerHeader.layoutParams = it
        }

        TouchFeedback.attachTouchFeedback(tvConfirm, ScaleTouchFeedback())
        TouchFeedback.attachTouchFeedback(layCheck, ivCheck, ScaleTouchFeedback())
        updateCheckIcon(isPicked(picOption.position))
        updateCountText(extraOption.options.size)

        bindEvents()
    }

    private fun bindEvents() {
        RxView.clicks(ivBack).subscribe { exit() }
        ViewDecorator.newCornerFill(R.color.jike_yellow).setRadiusFull().applyTo(tvConfirm)
        RxView.clicks(tvConfirm).subscribe {
            // When nothing is selected yet, confirming first picks the current picture through the
            // check button's own click handling, so the user never confirms an empty choice.
            if (extraOption.options.isEmpty()) ivCheck.performClick()
            EventBusHelper.post(PickOptions(true))
            finish()
        }

        RxView.clicks(layCheck).subscribe { ivCheck.performClick() }
        // Toggles the picture currently on the pager. Adding is refused with a toast naming the
        // limit when the choice is already full, but removing is always allowed.
        RxView.clicks(ivCheck).doOnNext {
            val currentItem = pager.currentItem
            val url = picOption.pictures[currentItem].picUrl
            val picked = isPicked(currentItem)
            if (!picked && extraOption.isFull()) {
                Toaster.showText(ResUtil.getFormattedString(R.string.media_pick_max_count_check, extraOption.limit))
            } else {
                updatePicked(url, !picked)
                updateCountText(extraOption.options.size)
            }
        }.subscribe()
        // Refreshes the check icon on every page change, because the selection state differs per
        // picture.
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                updateCheckIcon(isPicked(position))
            }
        })
    }

    /**
     * The event is posted before the local list changes. Picking adds the URL, and unpicking
     * removes it.
     */
    private fun updatePicked(url: String, pick: Boolean) {
        updateCheckIcon(pick)
        EventBusHelper.post(PickOptions(url))
        if (pick) extraOption.options.add(url)
        else extraOption.options.remove(url)
    }

    private fun updateCheckIcon(pick: Boolean) {
        if (pick) {
            ivCheck.setColorFilter(context.color(R.color.jike_text_dark_gray))
            ViewDecorator.bindColorBackground(ivCheck, R.color.jike_yellow)
        } else {
            // -0x1 is opaque white in ARGB. An unpicked picture shows a white icon on a
            // translucent fill with a white ring, and the Float.MAX_VALUE radius makes it fully
            // round.
            ivCheck.setColorFilter(-0x1)
            ViewDecorator.newStroke(R.color.white)
                    .setStrokeWidth(1f)
                    .setCornerRadius(Float.MAX_VALUE)
                    .setFillColorRes(R.color.black_ar08)
                    .applyTo(ivCheck)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun updateCountText(size: Int) {
        // Formats selected count over limit, e.g. 3 picked with limit 9 gives 已选择（3 / 9）; the text
        // is set only when size is above zero.
        tvSelected.takeIfVisible { size > 0 }?.text = "已选择（$size / ${extraOption.limit}）"
    }

    private fun isPicked(position: Int): Boolean {
        return extraOption.options.contains(picOption.pictures[position].picUrl)
    }

    /**
     * Every finish, including the one after confirm, closes with the zoom animation.
     */
    override fun finish() {
        finishWithZoomAnimation()
    }
}
