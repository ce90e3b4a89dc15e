/*
 * Hosts a drag-and-release gesture on an avatar. It stacks five SnakeImageViews, the topmost
 * opaque and the others at 30% alpha, over a Lottie heart animation. ViewDragHelper moves the top
 * view, SnakeController makes the others trail it, and releasing springs it back to its laid-out
 * origin. If the returning view crosses the target rect after being dragged out of it, a greet
 * request is sent for the user name and the hearts play. In the EXPAND state an upward swipe posts
 * a collapse flag instead of dragging.
 */
package com.weltatix.jike.view.widget.snake

import android.animation.Animator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.PointF
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import androidx.customview.widget.ViewDragHelper
import com.airbnb.lottie.LottieAnimationView
import com.jakewharton.rxbinding2.view.clicks
import com.jakewharton.rxbinding2.view.longClicks
import com.weltatix.jike.business.me.ExpandState
import com.weltatix.jike.business.me.ExpandStateHolder
import com.weltatix.jike.business.me.FlagHolder
import com.weltatix.jike.core.click.view.NightRelativeLayout
import android.animation.AnimatorListenerAdapter
import com.weltatix.jike.core.log.Logger
import com.weltatix.jike.data.server.meta.user.User
import com.weltatix.jike.global.bus.EventBusHelper
import com.weltatix.jike.model.api.UserApi
import com.weltatix.jike.ui.image.AvatarLoader
import com.weltatix.jike.ui.image.ImageOptions
import io.belvinor.android.sdk.attr.dip
import io.belvinor.android.sdk.core.view.updateMargin
import io.belvinor.android.sdk.core.view.updateSize
import io.reactivex.functions.Consumer

class SnakeRelativeLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        NightRelativeLayout(context, attrs, defStyleAttr) {
    private val imageViews = ArrayList<SnakeImageView>()
    private var topImageView: SnakeImageView? = null
    private var dragging = false
    private var userName: String? = null
    private val heartView = LottieAnimationView(context)
    private val heartSize = this.context.dip(150)
    private val avatarSize = this.context.dip(36)

    private val dragRect = Rect()
    private val targetRect = Rect()
    private val lastTouch = PointF()
    /**
     * The 10f sensitivity shrinks the helper's touch slop, so a drag starts after little movement.
     */
    private val dragHelper = ViewDragHelper.create(this, 10f, DragHelperCallback())
    private val controller = SnakeController.create()

    override fun onFinishInflate() {
        super.onFinishInflate()
        heartView.visibility = View.GONE
        heartView.setAnimation("hearts.zip")
        heartView.addAnimatorListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                heartView.progress = 0f
            }
        })
        // The two ints are width and height, so the heart starts at 0×0 until positionAround sizes
        // it. Added before the avatars, it draws beneath them.
        addView(heartView, 0, 0)

        // Later children draw on top. The view at i == 4 is therefore the visible lead, and being
        // last in the list it is also the controller's last view, which the others trail.
        for (i in 0 until 5) {
            val imageView = SnakeImageView(context).apply { imageViews += this }
            addView(imageView)
            if (i == 4) {
                topImageView = imageView
            } else {
                imageView.alpha = 0.3f
            }
        }
        controller.setImageViews(imageViews)

        // This runs on every X spring update during a release. Clearing dragging here limits it to
        // one greeting per drag, and a new one needs the drag to leave the target again.
        topImageView?.setOnReleaseRectChangeListener {
            if (dragging && targetRect.isOverlapping(it)) {
                userName?.apply { UserApi.createAvatarGreet(this).subscribe() }
                heartView.playAnimation()
                dragging = false
            }
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        topImageView?.apply {
            // Each layout records the top view's position as the spring origin and snaps all views
            // there. Cancelling drops any drag that was in progress.
            controller.setOrigin(left, top)
        }
        dragHelper.cancel()
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.actionMasked == MotionEvent.ACTION_DOWN) {
            // Each new gesture starts the helper from a clean state.
            dragHelper.cancel()
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // && binds tighter than ||. Any state other than COLLAPSE is intercepted, so swipes reach
        // onTouchEvent. Otherwise the layout intercepts only when the top view is visible and the
        // helper wants the gesture.
        return isTopImageVisible() && dragHelper.shouldInterceptTouchEvent(ev) || ExpandStateHolder.state != ExpandState.COLLAPSE
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (ExpandStateHolder.state == ExpandState.EXPAND) {
            if (event.action == MotionEvent.ACTION_DOWN) {
                lastTouch[event.x] = event.y
            } else if (event.action == MotionEvent.ACTION_MOVE) {
                // Distances are measured from the down point, not the previous move, so one swipe
                // can post the flag on several moves. For example, with slop 8, dy -20 and dx 5
                // post it.
                val dx = event.x - lastTouch.x
                val dy = event.y - lastTouch.y
                // an upward vertical swipe beyond the touch slop collapses the expanded state
                if (Math.abs(dy) > Math.abs(dx) && Math.abs(dy) > ViewConfiguration.get(context).scaledTouchSlop && dy < 0) {
                    EventBusHelper.post(FlagHolder(false))
                }
            }
        } else {
            if (isTopImageVisible()) {
                try {
                    // Helper exceptions are logged and swallowed, so the touch is still consumed.
                    dragHelper.processTouchEvent(event)
                } catch (e: Exception) {
                    Logger.log(e)
                }

            }
        }
        // Returning true for every event keeps the later events of the gesture coming to this
        // layout.
        return true
    }

    private fun isTopImageVisible(): Boolean {
        return topImageView != null && topImageView!!.visibility == View.VISIBLE
    }

    fun setUser(user: User) {
        imageViews.forEach {
            AvatarLoader.loadAvatar(user, it, ImageOptions.builder()
                    .withTopLine()
                    .setShowDivider(false)
                    .setShowPlaceholder(false)
                    .setColumnCount(1)
                    .build())
        }
        userName = user.username
    }

    fun matchSizeTo(refView: View) {
        imageViews.forEach {
            it.updateSize(refView.width, refView.height)
            // refView's parent-relative left and top become the margins of each image view.
            it.updateMargin(refView.left, refView.top)
        }
    }

    fun positionAround(refView: View) {
        val position = IntArray(2)
        // The screen coordinates are applied unchanged as margins inside this layout.
        refView.getLocationOnScreen(position)
        imageViews.forEach {
            it.updateSize(refView.width, refView.height)
            it.updateMargin(position[0], position[1])
            it.setPadding(refView.paddingStart, refView.paddingTop, refView.paddingEnd, refView.paddingBottom)
        }
        heartView.updateSize(heartSize, heartSize)
        // Centers the heart on refView. The offset goes negative when the heart is wider than
        // refView, so the heart overhangs it.
        heartView.updateMargin(position[0] + (refView.width - heartSize) / 2, position[1] + (refView.height - heartSize) / 2)
        // An avatarSize square centered on refView. For example, at (100, 200), 60×60, with a 36
        // px avatar, it spans 112–148 by 212–248.
        targetRect.set(
                position[0] + refView.width / 2 - avatarSize / 2,
                position[1] + refView.height / 2 - avatarSize / 2,
                position[0] + refView.width / 2 + avatarSize / 2,
                position[1] + refView.height / 2 + avatarSize / 2)
    }

    fun setImageViewsVisibility(visible: Boolean) {
        imageViews.forEach {
            it.visibility = if (visible) View.VISIBLE else View.GONE
        }
        heartView.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setTopIvClickAction(action: () -> Unit) {
        topImageView?.apply {
            // Each call adds another subscription, so repeated calls run every action given.
            this.clicks().subscribe(ClickAction(action))
        }
    }

    fun setTopIvLongClickAction(action: () -> Unit) {
        topImageView?.apply {
            this.longClicks().subscribe(LongClickAction(action))
        }
    }

    private inner class DragHelperCallback : ViewDragHelper.Callback() {
        override fun onViewPositionChanged(child: View, left: Int, top: Int, dx: Int, dy: Int) {
            // The trailing chain follows each new position of the top view.
            controller.moveSecondLast(left, top)
            if (!dragging) {
                topImageView?.apply { dragRect.set(left, top, left + this.width, top + this.height) }
                // a drag only counts once the avatar has left the target area
                dragging = !dragRect.isOverlapping(targetRect)
            }
        }

        override fun getViewVerticalDragRange(child: View): Int {
            // A nonzero range lets the helper treat the child as draggable on the vertical axis
            // during its slop check. Positions are not bounded, because the clamps return them
            // unchanged.
            return 1
        }

        override fun tryCaptureView(child: View, pointerId: Int): Boolean {
            if (child == topImageView) {
                // Stops the springs so an in-flight return does not fight the new drag.
                topImageView!!.stopSprings()
                return true
            }
            return false
        }

        override fun clampViewPositionVertical(child: View, top: Int, dy: Int): Int {
            return top
        }

        override fun clampViewPositionHorizontal(child: View, left: Int, dx: Int): Int {
            return left
        }

        override fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) {
            // Sends the top view back to the origin, which drives the overlap check in the release
            // listener.
            controller.release()
        }
    }

    /**
     * Ignores whatever item the click stream emits and only runs the action.
     */
    private class ClickAction<T>(val action: () -> Unit) : Consumer<T> {
        override fun accept(ignored: T) {
            action.invoke()
        }
    }

    private class LongClickAction<T>(val action: () -> Unit) : Consumer<T> {
        override fun accept(ignored: T) {
            action.invoke()
        }
    }
}
