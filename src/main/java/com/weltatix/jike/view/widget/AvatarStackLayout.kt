/*
 * Lays out a single row of same-sized avatar views that may overlap, aligned left, centered or
 * right, with an optional reversed stacking order. showUsers replaces all children with one
 * BadgeImageView per user. onMeasure gives every child the same exact size. onLayout places
 * visible children left to right, stepping by child width plus avatarSpacing. Size, padding,
 * spacing, order and alignment come from attributes read in init.
 */
package com.weltatix.jike.view.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.weltatix.jike.AppResources
import com.weltatix.jike.data.server.meta.user.User
import com.weltatix.jike.ui.image.AvatarLoader
import com.weltatix.jike.ui.image.ImageOptions
import com.weltatix.jike.widget.view.badge.BadgeImageView
import io.belvinor.android.sdk.attr.dip
import io.belvinor.android.sdk.attr.useAttrs
import io.belvinor.jellow.R

class AvatarStackLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : ViewGroup(context, attrs, defStyleAttr) {

    private var avatarSize = 0
    /**
     * Extra right padding inside each child, which is added to its measured width.
     */
    private var avatarPadding = 0
    /**
     * Gap between neighbouring children; negative values make them overlap.
     */
    private var avatarSpacing = 0
    private var reverseOrder = false
    private var alignment = Alignment.LEFT

    /**
     * Width of all children side by side. With size 30, padding 0 and spacing -10, three children
     * take 3*30 + 2*(-10) = 70.
     */
    private val usedWidth: Int
        get() = childCount * (avatarSize + avatarPadding) + (childCount - 1) * avatarSpacing

    private enum class Alignment {
        LEFT,
        CENTER,
        RIGHT,
    }

    fun showUsers(users: List<User>, option: ImageOptions) {
        removeAllViews()
        users.forEach {
            val avatarView = BadgeImageView(context)
            // Only the right padding is changed; the other sides keep the view's own padding.
            avatarView.setPadding(avatarView.paddingLeft, avatarView.paddingTop, avatarPadding, avatarView.paddingBottom)
            addView(avatarView)
            AvatarLoader.loadAvatar(it, avatarView, option)
        }
    }

    init {
        useAttrs(attrs, AppResources.Styleable.AvatarStackLayout) {
            avatarSize = getDimensionPixelSize(R.styleable.AvatarStackLayout_sl_avatar_size, context.dip(30))
            avatarPadding = getDimensionPixelSize(R.styleable.AvatarStackLayout_sl_avatar_padding, 0)
            // Subtracting the padding keeps the step between children unchanged. With padding 4
            // and spacing -10, child width is 34 and spacing is -14, so each child still starts 20
            // px after the previous one.
            avatarSpacing = getDimensionPixelSize(R.styleable.AvatarStackLayout_sl_avatar_spacing, -context.dip(10)) - avatarPadding
            reverseOrder = getBoolean(R.styleable.AvatarStackLayout_sl_avatar_reverse_order, false)

            val alignmentEnumInt = getInt(R.styleable.AvatarStackLayout_sl_avatar_alignment, Alignment.LEFT.ordinal)
            // An ordinal outside the enum falls back to LEFT.
            alignment = Alignment.values().takeIf { alignmentEnumInt in 0..it.lastIndex }?.get(alignmentEnumInt) ?: Alignment.LEFT
        }
        // Without this, getChildDrawingOrder is never consulted.
        setChildrenDrawingOrderEnabled(true)
        // Shows three placeholder avatars in layout preview tools.
        if (isInEditMode) {
            for (i in 0..2) {
                ImageView(context).apply {
                    setImageResource(R.drawable.placeholder_default_avatar)
                    addView(this)
                }
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode = View.MeasureSpec.getMode(widthMeasureSpec)
        val widthSize = View.MeasureSpec.getSize(widthMeasureSpec)
        val heightMode = View.MeasureSpec.getMode(heightMeasureSpec)
        val heightSize = View.MeasureSpec.getSize(heightMeasureSpec)

        val childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(avatarSize + avatarPadding, MeasureSpec.EXACTLY)
        val childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(avatarSize, MeasureSpec.EXACTLY)
        for (i in 0 until childCount) {
            getChildAt(i).measure(childWidthMeasureSpec, childHeightMeasureSpec)
        }

        // AT_MOST and UNSPECIFIED both take the content size plus padding, ignoring any upper
        // bound.
        setMeasuredDimension(if (widthMode == View.MeasureSpec.EXACTLY) widthSize
        else usedWidth + paddingLeft + paddingRight,
                if (heightMode == View.MeasureSpec.EXACTLY) heightSize
                else avatarSize + paddingTop + paddingBottom)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        var startL =
                when (alignment) {
                    Alignment.LEFT -> paddingLeft
                    // For example, measuredWidth 200 with usedWidth 70 and no padding starts the
                    // first child at 65.
                    Alignment.CENTER -> (measuredWidth - usedWidth - paddingLeft - paddingRight) / 2 + paddingLeft
                    Alignment.RIGHT -> measuredWidth - usedWidth - paddingRight
                }
        val startT = paddingTop
        val endB = height - paddingBottom

        for (i in 0 until childCount) {
            getChildAt(i).takeIf { it.visibility == View.VISIBLE }?.let { child ->
                child.layout(startL, startT, startL + child.measuredWidth, endB)
                startL += child.measuredWidth + avatarSpacing
            }
        }
    }

    /**
     * By default, later children are drawn over earlier ones; reverseOrder puts the first child on
     * top.
     */
    override fun getChildDrawingOrder(childCount: Int, i: Int): Int {
        return if (reverseOrder) {
            childCount - i - 1
        } else i
    }

}
