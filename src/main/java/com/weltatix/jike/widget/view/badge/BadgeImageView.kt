/*
 * An image view that draws an optional circular border from CircleHelper and then badges from
 * BadgeDrawer on top of its image. Badge lists go straight to the drawer, which redraws the view
 * through invalidate once the images load, and onDraw passes the current size and padding on each
 * frame. CircleHelper is created only outside edit mode, and every call to it from drawing or
 * resizing checks isInEditMode first.
 */
package com.weltatix.jike.widget.view.badge

import android.content.Context
import android.graphics.Canvas
import android.graphics.Point
import android.graphics.Rect
import android.util.AttributeSet
import io.belvinor.jellow.R
import com.weltatix.jike.widget.view.DimImageView
import io.reactivex.Completable

open class BadgeImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : DimImageView(context, attrs, defStyleAttr) {

    /**
     * Night tinting of badges follows disableShadow: badges are tinted only while it is false.
     */
    private val badgeDrawer = BadgeDrawer(context, ::invalidate, { !disableShadow })
    private val viewSize = Point()
    private val paddingRect = Rect()
    private lateinit var circleViewHelper: CircleHelper
    private val disableReload: Boolean

    init {

        context.obtainStyledAttributes(attrs, R.styleable.BadgeImageView).also {
            disableReload = it.getBoolean(R.styleable.BadgeImageView_disable_reload, false)
        }.recycle()

        if (!isInEditMode) {
            circleViewHelper = CircleHelper(this)
        }
    }

    fun setSingleBadgeInfo(badgeInfo: BadgeInfo?) {
        // A null badge clears all badges, and the returned Completable is ignored here.
        setBadges(badgeInfo?.let { listOf(it) } ?: emptyList())
    }

    fun setBadges(list: List<BadgeInfo>): Completable {
        return badgeDrawer.updateBadges(list)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (!isInEditMode) {
            circleViewHelper.draw(canvas)
        }
        viewSize.set(width, height)
        paddingRect.set(paddingLeft, paddingTop, paddingRight, paddingBottom)
        badgeDrawer.draw(canvas, viewSize, paddingRect)
    }

    fun setBorder(color: Int, width: Float) {
        circleViewHelper.setBorder(color, width)
    }

    fun setBorderGradient(colorArray: IntArray, width: Float, padding: Int) {
        circleViewHelper.setBorderGradient(colorArray, width, padding)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (!isInEditMode) {
            circleViewHelper.updateSize(w, h)
        }
    }

    override fun refreshNightTheme() {
        // Badges are re-tinted before the base view refreshes its own theme.
        badgeDrawer.applyNightFilter()
        super.refreshNightTheme()
    }

}
