/*
 * Shows a medal picture, with an optional small round badge picture placed on top of it.
 * Construction inflates the layout, binds the two image views, and applies a medalSize attribute
 * when it is positive. setMedalSize sets the medal's width and derives the badge's size and
 * margins from it. setData decides clickability and touch feedback from the medal URL, and loads
 * the pictures or a fallback drawable. The badge transform uses medalSize, so the size should be
 * set before setData.
 */
package com.weltatix.jike.business.personal.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import butterknife.BindView
import butterknife.ButterKnife
import com.jakewharton.rxbinding2.view.RxView
import com.weltatix.jike.core.click.view.NightRelativeLayout
import com.weltatix.jike.data.server.meta.user.Medal
import com.weltatix.jike.glide.request.RgGlideRequests
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.widget.feedback.ScaleTouchFeedback
import com.weltatix.jike.widget.feedback.TouchFeedback
import com.weltatix.jike.widget.transform.CircleCropTransform
import io.belvinor.android.sdk.attr.color
import io.belvinor.android.sdk.attr.useAttrs
import io.belvinor.android.sdk.core.view.takeIfVisible
import io.belvinor.jellow.R

class MedalView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : NightRelativeLayout(context, attrs, defStyle) {

    @BindView(R.id.iv_medal_pic)
    lateinit var ivMedalPic: ImageView
    @BindView(R.id.iv_topic_pic)
    lateinit var ivTopicPic: ImageView

    /**
     * 0 means no size was set. In that case medalSize / 34 passed to the badge transform is also
     * 0.
     */
    private var medalSize: Int = 0

    init {
        View.inflate(context, R.layout.medal_view, this)
        initAttributes(attrs)
    }

    private fun initAttributes(attrs: AttributeSet?) {
        // In the layout editor, binding and sizing are skipped, so both image views stay
        // uninitialized there.
        if (isInEditMode) {
            return  // 在 Editor 中不初始化
        }

        ButterKnife.bind(this)

        useAttrs(attrs, R.styleable.MedalView) {
            medalSize = getDimensionPixelSize(0, medalSize)
        }

        if (medalSize > 0) {
            setMedalSize(medalSize)
        }
    }

    fun setData(medal: Medal) {
        // Clickability and scale feedback follow medal.url, while the click handler and image
        // loading depend on picUrl.
        isClickable = !medal.url.isNullOrEmpty()
        if (medal.url.isNullOrEmpty()) {
            TouchFeedback.detachTouchFeedback(this)
        } else {
            TouchFeedback.attachTouchFeedback(this, ScaleTouchFeedback())
        }

        if (medal.picUrl.isNullOrEmpty()) {
            // Without a picture, the fallback drawable is shown and no click subscription or badge
            // load happens.
            ivMedalPic.setImageResource(R.drawable.illustration_detail_of_medal_none)
        } else {
            RxView.clicks(this).subscribe {
                Navigator.openUrlAsync(context, medal.url)
            }
            RgGlideRequests
                    .with(ivMedalPic)
                    .load(medal.picUrl)
                    .into(ivMedalPic)
            ivTopicPic.takeIfVisible { !medal.badgePicUrl.isNullOrEmpty() }
                    ?.also { view ->
                        RgGlideRequests
                                .with(view)
                                .asBitmap()
                                .load(medal.badgePicUrl)
                                .transform(CircleCropTransform(context, medalSize / 34, context.color(R.color.pale_orange)))
                                .into(view)
                    }
        }
    }

    /**
     * Only the medal's width is changed. The badge is a square one third of the size, inset from
     * the right and bottom. For example, size 90 gives a 30 px badge, a right margin of 15 and a
     * bottom margin of 9.
     */
    fun setMedalSize(size: Int) {
        medalSize = size

        ivMedalPic.apply {
            val llp = layoutParams as RelativeLayout.LayoutParams
            llp.width = size
            layoutParams = llp
        }

        val badgeSize = (size / 3f).toInt()

        ivTopicPic.apply {
            val rllp = layoutParams as RelativeLayout.LayoutParams
            rllp.rightMargin = (size / 6f).toInt()
            rllp.bottomMargin = (size / 10f).toInt()
            rllp.width = badgeSize
            rllp.height = badgeSize
            layoutParams = rllp
        }
    }

}
