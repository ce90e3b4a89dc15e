/*
 * A tappable platform-login tile: it inflates a layout holding tvPlatform, fades on touch through
 * AlphaTouchFeedback, and bindPlatform fills the label and its top drawable.
 */
package com.weltatix.jike.business.login.widget

import android.content.Context
import android.util.AttributeSet
import com.weltatix.jike.core.click.view.NightFrameLayout
import com.weltatix.jike.core.util.ViewUtils
import com.weltatix.jike.widget.feedback.AlphaTouchFeedback
import com.weltatix.jike.widget.feedback.TouchFeedback
import io.belvinor.android.sdk.core.view.setDrawableTop
import io.belvinor.jellow.R
import kotlinx.android.synthetic.main.layout_login_single_platform.view.tvPlatform

class SinglePlatformLoginView @JvmOverloads constructor(
        context: Context, set: AttributeSet? = null, i: Int = 0) : NightFrameLayout(context, set, i) {

    init {
        ViewUtils.inflateAttached(R.layout.layout_login_single_platform, this)

        TouchFeedback.attachTouchFeedback(this, AlphaTouchFeedback())
    }

    fun bindPlatform(text: String, img: Int, weDiff: Int, pass: Int) {
        // img, weDiff and pass go to setDrawableTop unchanged, and then the label text is set.
        tvPlatform.setDrawableTop(img, weDiff, pass)
        tvPlatform.text = text
    }

}
