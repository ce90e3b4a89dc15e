/*
 * Loads badge images through Glide, tints them for night mode when enabled, and draws each one
 * over a host view at a place given in fractions of the view's padded content area. updateBadges
 * replaces the badges list and merges one BadgeLoadObservable per badge, and each of those stores
 * its Drawable on its BadgeInfo. After all loads finish, the host is invalidated and the returned
 * Completable completes. The host's onDraw calls draw, which lays out and draws each badge through
 * the shared badgeRect field.
 */
package com.weltatix.jike.widget.view.badge

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Point
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.weltatix.jike.core.night.NightModeAttacher
import com.weltatix.jike.core.util.DisplayUtil
import com.weltatix.jike.core.util.ListUtil
import com.weltatix.jike.core.util.SystemUtil
import com.weltatix.jike.glide.request.RgGlideRequests
import io.belvinor.jellow.R
import io.belvinor.android.sdk.attr.color
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.MainThreadDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.CompletableSubject

class BadgeDrawer(private val context: Context,
                  private val invalidateBlock: () -> Unit,
                  private val isNightEnable: () -> Boolean) {
    /**
     * The load in progress; disposing it clears that load's Glide requests.
     */
    private var disposable: Disposable? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = context.color(R.color.jike_red)
    }
    private val badges = ArrayList<BadgeInfo>()
    private val badgeRect = RectF()

    /**
     * An unchanged list returns at once without reloading. The subject completes only in
     * doOnComplete, so a call whose load is disposed by a later call never completes. A failed
     * image completes without emitting anything, which leaves its drawable null.
     */
    fun updateBadges(list: List<BadgeInfo>): Completable {
        if (ListUtil.contentEquals(badges, list)) {
            return Completable.complete()
        }
        // Any load still running is cancelled before a different list is loaded.
        disposable?.dispose()
        badges.clear()
        if (list.isEmpty()) {
            invalidateBlock.invoke()
            return Completable.complete()
        }
        badges.addAll(list)
        val subject = CompletableSubject.create()
        // flatMap runs all loads at once, and the merged stream completes only after every one has
        // completed or failed.
        disposable = Observable.fromIterable(badges)
                .flatMap { BadgeLoadObservable(context, it) }
                .doOnNext {
                    if (isNightEnable()) {
                        NightModeAttacher.applyNightFilter(context, it.drawable)
                    }
                }
                .doOnComplete {
                    invalidateBlock.invoke()
                    subject.onComplete()
                }
                .subscribe()
        return subject
    }

    /**
     * Re-tints the current badges' drawables synchronously and then invalidates the host; nothing
     * happens when tinting is off.
     */
    fun applyNightFilter() {
        if (isNightEnable()) {
            Observable.fromIterable(badges)
                    .doOnNext {
                        NightModeAttacher.applyNightFilter(context, it.drawable)
                    }
                    .doOnComplete(invalidateBlock)
                    .subscribe()
        }

    }

    fun draw(canvas: Canvas, viewSize: Point, paddingRect: Rect) {
        // Badges are drawn only once every drawable has loaded
        if (!badges.all { it.drawable != null }) {
            return
        }
        for (badge in badges) {
            drawBadge(canvas, viewSize, paddingRect, badge)
        }

    }

    // Places badgeRect from the relative rect; returns true if it had to be clamped or shifted into the view
    private fun layoutBadgeRect(point: Point, paddingRect: Rect, relativeRect: RectF): Boolean {
        val viewWidth = point.x
        val viewHeight = point.y
        val requestWidth = viewWidth - paddingRect.left - paddingRect.right
        val requestHeight = viewHeight - paddingRect.top - paddingRect.bottom
        // For example, a 100x100 view without padding and topRightRect (0.7, 0, 1.1, 0.4) give
        // left 70, right 110, top 0 and bottom 40.
        var left = paddingRect.left + relativeRect.left * requestWidth
        var right = paddingRect.left + relativeRect.right * requestWidth
        var top = paddingRect.top + relativeRect.top * requestHeight
        var bottom = paddingRect.top + relativeRect.bottom * requestHeight
        var modified = false
        // The size is first made non-negative and then capped at the view size, so the shift below
        // can bring the rect wholly inside the view.
        if (right < left) {
            right = left
            modified = true
        }
        if (bottom < top) {
            bottom = top
            modified = true
        }
        if (right - left > viewWidth) {
            right = left + viewWidth
            modified = true
        }
        if (bottom - top > viewHeight) {
            bottom = top + viewHeight
            modified = true
        }
        badgeRect.set(left, top, right, bottom)
        val marginLeft: Float
        val marginTop: Float
        // A rect off the left or top edge is shifted right or down, and one past the right or
        // bottom edge is shifted back. In the example, right 110 > 100 gives marginLeft -10, which
        // places the badge at 60..100.
        if (badgeRect.left < 0) {
            marginLeft = 0 - badgeRect.left
            modified = true
        } else if (badgeRect.right > viewWidth) {
            marginLeft = viewWidth - badgeRect.right
            modified = true
        } else {
            marginLeft = 0f
        }
        if (badgeRect.top < 0) {
            marginTop = 0 - badgeRect.top
            modified = true
        } else if (badgeRect.bottom > viewHeight) {
            marginTop = viewHeight - badgeRect.bottom
            modified = true
        } else {
            marginTop = 0f
        }
        if (marginLeft != 0f || marginTop != 0f) {
            badgeRect.offset(marginLeft, marginTop)
            modified = true
        }

        return modified

    }

    /**
     * Translating inside save and restore lets the drawable's bounds start at 0,0 without moving
     * the badges drawn after it.
     */
    private fun drawBadge(canvas: Canvas, point: Point, rect: Rect, badge: BadgeInfo) {
        canvas.save()
        val modified = layoutBadgeRect(point, rect, badge.rectF)
        canvas.translate(badgeRect.left, badgeRect.top)
        // In beta or debug builds an adjusted badge is drawn as a solid block
        val solidRect = modified && (DisplayUtil.isBetaUser || SystemUtil.isDebuggable)
        if (solidRect) {
            canvas.drawRect(0f, 0f, badgeRect.width(), badgeRect.height(), paint)
        } else {
            val drawable = badge.drawable!!
            // Bounds are reset only when the truncated integer size differs, so an unchanged badge
            // keeps its bounds across frames.
            if (drawable.bounds.width() != badgeRect.width().toInt() || drawable.bounds.height() != badgeRect.height().toInt()) {
                drawable.setBounds(0, 0, badgeRect.width().toInt(), badgeRect.height().toInt())
            }
            drawable.draw(canvas)
        }
        canvas.restore()
    }

    /**
     * Wraps one Glide load as an Observable that emits the BadgeInfo after storing its drawable
     * and then completes; a failed load only completes.
     */
    class BadgeLoadObservable(private val context: Context, private val badgeInfo: BadgeInfo) : Observable<BadgeInfo>() {
        override fun subscribeActual(observer: Observer<in BadgeInfo>) {
            val glideTarget: Target<Drawable> = RgGlideRequests.with(context).load(badgeInfo.url).into(object : CustomTarget<Drawable>() {
                override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                    this@BadgeLoadObservable.badgeInfo.drawable = resource
                    observer.onNext(this@BadgeLoadObservable.badgeInfo)
                    observer.onComplete()
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    observer.onComplete()
                }

                override fun onLoadCleared(placeholder: Drawable?) {}
            })
            // MainThreadDisposable makes the Glide request clear on the main thread even when
            // dispose is called from another thread.
            observer.onSubscribe(LoadDisposable(glideTarget))

        }

        class LoadDisposable(private val target: Target<Drawable>) : MainThreadDisposable() {
            override fun onDispose() {
                target.request?.clear()
            }

        }
    }
}
