/*
 * Drives the visibility of the story screen's camera, preview, text-edit and text-delete views
 * through a small state machine over StoryEditState. handleEvent moves forward: IdleState goes to
 * CameraState, which stops the camera and shows the story views, and CameraState goes to
 * TextDeleteState or TextEditState depending on extra. transition moves back: both text states
 * return to CameraState, and CameraState returns to IdleState only when a CameraController is
 * passed; otherwise the activity is finished. Both methods end by reporting the resulting state to
 * stateListener, even when the state did not change.
 */
package com.weltatix.jike.business.story.ui.edit

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import com.weltatix.jike.AppResources.ViewIds
import com.weltatix.jike.business.story.ui.presenter.CameraController
import com.weltatix.jike.ui.fragment.BaseFragment
import io.belvinor.android.sdk.core.view.setVisibleOrInvisible

class StoryEditController(private val fragment: BaseFragment) {
    /**
     * Read once at construction and reused by every finish() call below.
     */
    private val activity = fragment.activity()

    var stateListener: ((StoryEditState) -> Unit)? = null

    /**
     * Starts at IdleState and can be changed only by handleEvent and transition.
     */
    var state: StoryEditState = StoryEditState.IdleState
        private set

    /**
     * @param extra 相机页面：额外数据为 CameraController
     * 编辑页面：额外数据为 TextDeleteState 则进入文字删除状态，否则进入文字编辑状态
     */
    fun handleEvent(extra: Any?) {
        // In TextEditState or TextDeleteState no views or state change, but the listener is still
        // called with the current state.
        when (state) {
            StoryEditState.IdleState -> {
                // If extra is not a CameraController, the cast yields null, so stopCamera is
                // skipped but the camera tools are still hidden.
                updateCameraViews(false, extra as? CameraController)
                updateStoryViews(true)
                state = StoryEditState.CameraState
            }
            StoryEditState.CameraState -> {
                // Any extra other than TextDeleteState, including null or a CameraController,
                // takes the else branch and enters text editing.
                val branch = extra as? StoryEditState
                when (branch) {
                    StoryEditState.TextDeleteState -> {
                        updateTextDeleteViews(true)
                        state = StoryEditState.TextDeleteState
                    }
                    else -> {
                        updateTextEditViews(true)
                        state = StoryEditState.TextEditState
                    }
                }
            }
            else -> {
            }
        }
        stateListener?.invoke(state)
    }

    /**
     * @param extra  编辑页面：额外数据为 CameraController 时回到相机，否则结束 activity
     * @param finish 为 false 时，空闲状态下会结束 activity
     * @param callback 以切换前的状态回调
     */
    fun transition(extra: Any? = null, finish: Boolean = false, callback: ((StoryEditState) -> Unit)? = null) {
        // Captured before the switch so that the callback receives the previous state; for
        // example, leaving TextEditState passes TextEditState to the callback while stateListener
        // receives CameraState.
        val lastState = state
        when (state) {
            StoryEditState.IdleState -> {
                // With the default finish = false, the activity is finished; with finish = true,
                // nothing happens and the state stays IdleState.
                if (!finish) {
                    activity.finish()
                }
            }
            StoryEditState.CameraState -> {
                // Story views are hidden before the camera views are shown and the camera is
                // started.
                if (extra is CameraController) {
                    updateStoryViews(false)
                    updateCameraViews(true, extra)
                    state = StoryEditState.IdleState
                } else {
                    // The state is left at CameraState when the activity finishes.
                    activity.finish()
                }
            }
            StoryEditState.TextEditState -> {
                updateTextEditViews(false)
                // updateTextEditViews(false) has already made groupStoryEdit visible again, and
                // this call also shows the preview and the movable text area.
                updateStoryViews(true)
                state = StoryEditState.CameraState
            }
            StoryEditState.TextDeleteState -> {
                updateTextDeleteViews(false)
                updateStoryViews(true)
                state = StoryEditState.CameraState
            }
        }
        callback?.invoke(lastState)
        stateListener?.invoke(state)
    }

    private fun updateCameraViews(show: Boolean, controller: CameraController?) {
        val root = fragment.rootView
        if (show) {
            // A null controller changes only the tool layout's visibility.
            controller?.startCamera()
        } else {
            controller?.stopCamera()
        }
        root.findViewById<View>(ViewIds.layCameraTool).visibility = if (show) View.VISIBLE else View.GONE
    }

    private fun updateStoryViews(show: Boolean) {
        val root = fragment.rootView
        root.findViewById<ImageView>(ViewIds.ivStory).visibility = if (show) View.VISIBLE else View.GONE
        root.findViewById<Group>(ViewIds.groupStoryEdit).setVisibleOrInvisible { show }
        root.findViewById<FrameLayout>(ViewIds.layTextMovableArea).visibility = if (show) View.VISIBLE else View.GONE
        // 隐藏时清空 Emoji 文字
        if (show) return
        // The safe call skips clearing when the view is not found.
        root.findViewById<TextView>(ViewIds.tvStoryEmoji)?.text = ""
    }

    private fun updateTextEditViews(show: Boolean) {
        val root = fragment.rootView
        root.findViewById<View>(ViewIds.layTextEditArea).visibility = if (show) View.VISIBLE else View.GONE
        root.findViewById<View>(ViewIds.layColorPicker).visibility = if (show) View.VISIBLE else View.GONE
        // The top bar and the back button use the inverse of the edit views, so only one set is
        // visible at a time.
        root.findViewById<View>(ViewIds.layStoryTopBar).visibility = if (show) View.GONE else View.VISIBLE
        root.findViewById<TextView>(ViewIds.tvEditCancel).visibility = if (show) View.VISIBLE else View.GONE
        root.findViewById<TextView>(ViewIds.tvEditFinish).visibility = if (show) View.VISIBLE else View.GONE
        root.findViewById<ImageView>(ViewIds.ivBack).visibility = if (show) View.GONE else View.VISIBLE
        root.findViewById<Group>(ViewIds.groupStoryEdit).setVisibleOrInvisible { !show }
    }

    private fun updateTextDeleteViews(show: Boolean) {
        val root = fragment.rootView
        root.findViewById<LinearLayout>(ViewIds.layStoryTextDeleteArea).visibility = if (show) View.VISIBLE else View.GONE
        // INVISIBLE keeps the calendar card and emoji taking up layout space while the delete area
        // is shown.
        root.findViewById<View>(ViewIds.layCalendarCard).visibility = if (show) View.INVISIBLE else View.VISIBLE
        root.findViewById<TextView>(ViewIds.tvStoryEmoji).visibility = if (show) View.INVISIBLE else View.VISIBLE
        root.findViewById<ImageView>(ViewIds.ivBack).visibility = if (show) View.GONE else View.VISIBLE
        root.findViewById<Group>(ViewIds.groupStoryEdit).setVisibleOrInvisible { !show }
    }
}
