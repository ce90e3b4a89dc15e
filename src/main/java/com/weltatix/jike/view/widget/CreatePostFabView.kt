/*
 * Floating button image for creating a post, given a shadow decoration with the largest possible
 * corner radius and full alpha, plus a fixed post-messages icon.
 */
package com.weltatix.jike.view.widget

import android.content.Context
import android.util.AttributeSet
import androidx.annotation.AttrRes
import com.weltatix.jike.core.click.view.DaImageView
import com.weltatix.jike.widget.view.ViewDecorator
import io.belvinor.jellow.R

class CreatePostFabView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, @AttrRes defStyleAttr: Int = 0) : DaImageView(context, attrs, defStyleAttr) {
    init {
        ViewDecorator.newShadow().setCornerRadius(Float.MAX_VALUE).setAlpha(1f).bind(this)
        setImageResource(R.drawable.ic_personaltab_activity_post_messages_big)
    }
}
