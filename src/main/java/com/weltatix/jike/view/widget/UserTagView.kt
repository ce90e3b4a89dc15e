/*
 * Shows a profile tag as a rounded chip with optional text and an optional picture. Building the
 * view inflates the layout, binds the child views, and sets a minimum height and equal horizontal
 * padding of 6dp. setData then applies a ProfileTag: it opens the tag URL on click, fills the
 * background with the tag color, and fills the text and image only when their fields are nonempty.
 */
package com.weltatix.jike.view.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import butterknife.BindView
import butterknife.ButterKnife
import com.jakewharton.rxbinding2.view.RxView
import com.weltatix.jike.core.click.view.DaImageView
import com.weltatix.jike.core.click.view.NightConstraintLayout
import com.weltatix.jike.data.server.meta.user.ProfileTag
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.glide.request.RgGlideRequests
import com.weltatix.jike.widget.view.ViewDecorator
import io.belvinor.android.sdk.attr.dip
import io.belvinor.android.sdk.core.view.takeIfVisible
import io.belvinor.jellow.R

class UserTagView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : NightConstraintLayout(context, attrs, defStyleAttr) {

    @BindView(R.id.tv_text)
    lateinit var tvText: TextView

    @BindView(R.id.iv_pic)
    lateinit var ivPic: DaImageView

    init {
        initView()
    }

    private fun initView() {
        View.inflate(context, R.layout.view_user_tag, this)
        // In the layout editor the view stops after inflating, so there is no binding, minimum
        // height or padding.
        if (isInEditMode) {
            return
        }

        ButterKnife.bind(this)

        minHeight = context.dip(18)
        val padding = context.dip(6)
        setPadding(padding, paddingTop, padding, paddingBottom)
    }

    fun setData(profileTag: ProfileTag) {
        // A click subscription is added only for a nonempty URL; a tag with no URL gets none here.
        if (!profileTag.url.isNullOrEmpty()) {
            RxView.clicks(this).subscribe {
                Navigator.openUrlAsync(context, profileTag.url)
            }
        }
        ViewDecorator.newCornerFill(profileTag.backgroundColor())
                .setRadius(Float.MAX_VALUE)
                .bind(this)
        // The text is assigned only when takeIfVisible passes the view on, that is, when the
        // predicate on nonempty text holds.
        tvText.takeIfVisible { !profileTag.text.isNullOrEmpty() }?.run {
            text = profileTag.text
        }
        ivPic.takeIfVisible { !profileTag.picUrl.isNullOrEmpty() }?.run {
            RgGlideRequests.with(this).load(profileTag.picUrl).into(this)
        }
    }
}
