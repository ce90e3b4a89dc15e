/*
 * Moves a view between a full-screen rect and a small corner card. Touches go to a
 * DragDismissAnimator subclass. On release it either returns to its startRect and restores
 * MATCH_PARENT sizing, or, once settled, animates into the card rect held in currentRect.
 * updateAspectRatio rebuilds that card rect and hands it, with the portrait rect, to the drag
 * handler. Dismissal depends on hasPermission, which checkPermission fills asynchronously.
 * onAnimEnd receives false after a return to full screen and true after reaching the card.
 */
package com.weltatix.jike.video.gesture

import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.weltatix.jike.core.function.ActionCallback
import com.weltatix.jike.core.util.ContextUtils
import com.weltatix.jike.core.util.DisplayUtil
import com.weltatix.jike.core.util.PermissionUtil
import com.weltatix.jike.video.VideoHandlerRegistry
import io.belvinor.jellow.R
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.video.model.VideoListParam.ScreenMode

/**
 * Controller for mini player functionality in video gestures
 * Handles the transition between full-screen and mini player modes
 */
class MiniPlayerController(
    private val animView: View,
    private val onAnimEnd: (Boolean) -> Unit
) {
    companion object {
        /**
         * Both rects are built once when the companion is first used, so they keep the display
         * size of that moment; the landscape rect swaps width and real height.
         */
        val portraitRect = Rect(0, 0, DisplayUtil.screenWidth, DisplayUtil.realScreenHeight)
        val landscapeRect = Rect(0, 0, DisplayUtil.realScreenHeight, DisplayUtil.screenWidth)
        
        /**
         * NORMAL gives the full portrait rect, either landscape mode gives the swapped rect, and
         * any other mode gives a corner card sized from aspectRatio.
         */
        fun rectForMode(mode: ScreenMode, aspectRatio: Float): Rect {
            return when (mode) {
                ScreenMode.NORMAL -> portraitRect
                ScreenMode.LANDSCAPE_LEFT, ScreenMode.LANDSCAPE_RIGHT -> landscapeRect
                else -> rectForRatio(aspectRatio)
            }
        }
        
        /**
         * Places the card at the bottom-right: the margin is applied on the right, and the margin
         * plus the bottom tab height is applied below, measured against screenHeight rather than
         * the real height.
         */
        fun rectForRatio(aspectRatio: Float): Rect {
            val screenWidth = DisplayUtil.screenWidth
            val screenHeight = DisplayUtil.screenHeight
            
            // The mini player's longer side is 40% of the screen width
            var miniPlayerWidth = (screenWidth * 0.4f).toInt()
            var miniPlayerHeight: Int
            
            // With screen width 1080, ratio 0.5625 gives height 432 and width 243, while ratio
            // 1.7778 keeps width 432 and gives height 243; the division only runs when the ratio
            // is at least 1, so it never divides by zero.
            if (aspectRatio < 1) {
                // Vertical videos
                miniPlayerHeight = miniPlayerWidth
                miniPlayerWidth = (miniPlayerHeight * aspectRatio).toInt()
            } else {
                // Horizontal videos
                miniPlayerHeight = (miniPlayerWidth / aspectRatio).toInt()
            }
            
            val margin = ServiceHub.application.resources.getDimension(
                R.dimen.small_video_margin_left_bottom
            ).toInt()
            
            val cardTop = screenHeight - margin - miniPlayerHeight -
                    ServiceHub.application.resources.getDimension(
                        R.dimen.home_bottom_tab_height
                    ).toInt()
            
            val cardLeft = screenWidth - margin - miniPlayerWidth
            
            return Rect(cardLeft, cardTop, cardLeft + miniPlayerWidth, cardTop + miniPlayerHeight)
        }
    }
    
    /**
     * Shared by the spring-back in applyRect and by animateToRect, so starting either one cancels
     * the other.
     */
    private val rectAnimator = RectAnimator()
    private val gestureHandler: DragDismissAnimator
    /**
     * Created once by the init block's updateAspectRatio call and never cleared; later ratio
     * updates change this same instance in place.
     */
    private var currentRect: Rect? = null
    /**
     * Stays false until the overlay-permission callback reports otherwise; canDismiss reads it on
     * every dismiss attempt.
     */
    private var hasPermission = false
    
    init {
        gestureHandler = object : DragDismissAnimator(animView) {
            override fun applyRect(curRect: Rect) {
                // Returns the view to full size with MATCH_PARENT in both dimensions, because the
                // rect animation leaves explicit sizes behind.
                val finishAction = {
                    animView.layoutParams.apply {
                        height = ViewGroup.LayoutParams.MATCH_PARENT
                        width = ViewGroup.LayoutParams.MATCH_PARENT
                    }
                    animView.requestLayout()
                    onAnimEnd(false)
                }
                
                // When the drag ended exactly on the start rect, the view finishes at once with no
                // animation.
                if (curRect == startRect) {
                    finishAction()
                } else {
                    rectAnimator.prepare(curRect, startRect, animView)
                    rectAnimator.start { finishAction() }
                }
            }
            
            // Without permission, it triggers the share handler with the permission-dialog key and
            // refuses. It does not re-check, so only a later checkPermission can make dismissal
            // possible.
            override fun canDismiss(fullScreen: Boolean, isLandscape: Boolean): Boolean {
                if (!hasPermission) {
                    VideoHandlerRegistry.shareHandler.shareVideo(
                        animView.context,
                        "show_window_permission_dialog",
                        null
                    )
                }
                return hasPermission
            }
            
            // Animates from wherever the drag settled into the card rect and records a "pulldown"
            // event.
            override fun onRectSettled(curRect: Rect) {
                animateToRect(curRect)
                VideoHandlerRegistry.trackHandler.trackEvent("pulldown")
            }
        }
        
        // A 16:9 default makes sure a card rect exists before any caller supplies the real ratio.
        updateAspectRatio(1.7777778f) // default aspect ratio
    }
    
    fun checkPermission() {
        // Waits 100 ms before asking for overlay permission; the callback only updates the flag.
        ContextUtils.postDelayed(animView.context, Runnable {
            PermissionUtil.checkOverlayPermission(ActionCallback<Boolean> {
                hasPermission = it
            })
        }, 100)
    }
    
    fun onTouchEvent(event: MotionEvent): Boolean {
        return gestureHandler.onTouchEvent(event)
    }
    
    fun cancelAnimation() {
        rectAnimator.cancel()
    }
    
    fun updateAspectRatio(ratio: Float) {
        val rect = rectForRatio(ratio)
        // Copies the new rect into the existing instance, or creates it on first use, and then
        // passes it back to the drag handler.
        val currentRect = currentRect ?: Rect().also { this.currentRect = it }
        currentRect.set(rect)
        gestureHandler.setRects(portraitRect, currentRect)
    }
    
    /**
     * rect is the start of the animation and currentRect is its target; a null start falls back to
     * the full portrait rect.
     */
    fun animateToRect(rect: Rect?) {
        currentRect?.let { current ->
            rectAnimator.prepare(rect ?: portraitRect, current, animView)
            rectAnimator.start { onAnimEnd(true) }
        }
    }
}
