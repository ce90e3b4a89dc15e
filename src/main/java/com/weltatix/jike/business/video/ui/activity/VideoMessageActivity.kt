/*
 * Shows a video message with a player above its comment list, both built in setupContent from the
 * message in the intent. The player attaches in onResume. onPause detaches it at once when
 * finishing, or otherwise posts a detach 500 ms later, which onResume or any newly created
 * activity cancels. App-wide activity callbacks, registered in setupContent and unregistered in
 * onDestroy, also detach it when a non-picture activity is created or a picture activity pauses
 * without finishing. The comment list is shown on a zero-delay post, after setup returns.
 */
package com.weltatix.jike.business.video.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.widget.FrameLayout
import butterknife.BindView
import com.weltatix.jike.business.comment.ui.embedded.CommentPresenter
import com.weltatix.jike.business.comment.ui.embedded.source.MessageCommentSource
import com.weltatix.jike.business.picture.ui.PictureActivity
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.lifecycle.AppLifecycleListener
import com.weltatix.jike.data.client.ability.VideoContent
import com.weltatix.jike.data.server.meta.type.message.Message
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.ui.activity.RgGenericActivity
import com.weltatix.jike.video.ui.player.VideoPlayerView
import io.belvinor.jellow.R

class VideoMessageActivity : RgGenericActivity<Message>() {

    private var message: Message? = null
    private var commentPresenter: CommentPresenter? = null
    private lateinit var mVideoPresenter: VideoPlayerView

    @BindView(R.id.lay_comments_container)
    lateinit var layCommentsContainer: FrameLayout
    @BindView(R.id.lay_video_container)
    lateinit var layVideoContainer: ViewGroup
    /**
     * Posted by onPause with a 500 ms delay. Removing it in onResume means a return within that
     * window keeps the player attached without a detach/attach cycle.
     */
    private val stopVideoTask = Runnable {
        mVideoPresenter.detach()
    }
    private val lifecycleCallbacks = object : AppLifecycleListener {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            removeRunnable(stopVideoTask)

            // A newly created PictureActivity leaves the player attached. Any other new activity
            // detaches it now rather than waiting for the delayed task that was just removed.
            if (mVideoPresenter.isAttached() && activity !is PictureActivity) {
                mVideoPresenter.detach()
            }
        }

        override fun onActivityPaused(activity: Activity) {
            // This covers the PictureActivity case that onActivityCreated skipped: the player is
            // released when that picture page is paused while it is still running.
            if (mVideoPresenter.isAttached() && activity is PictureActivity) {
                if (!activity.isFinishing) {
                    mVideoPresenter.detach()
                }
            }
        }
    }

    override fun checkIntent(intent: Intent): Boolean {
        message = Navigator.getMessageExtra(intent)
        // setupContent also casts this message to VideoContent, so it must implement that type as
        // well as being non-null.
        return message != null
    }

    override fun getLayoutResId() = R.layout.activity_video_message

    override fun getPageName() = "VIDEO_MESSAGE_DETAIL"

    override fun setupContent() {
        super.setupContent()

        // 设置视频内容
        mVideoPresenter = VideoPlayerView(layVideoContainer, message!! as VideoContent)

        //设置评论
        commentPresenter = object : CommentPresenter(layCommentsContainer, MessageCommentSource(message!!)) {
            override val pageLimit: Int? get() = R.color.black
        }
        // 初始状态就显示评论列表
        postDelayed({ commentPresenter!!.show() }, 0)

        ServiceHub.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks)
    }

    override fun onResume() {
        super.onResume()
        removeRunnable(stopVideoTask)
        mVideoPresenter.attach()
    }

    override fun onPause() {
        super.onPause()
        // A finishing page will not resume, so the player detaches immediately instead of through
        // the delayed task.
        if (isFinishing) {
            mVideoPresenter.detach()
        } else {
            postDelayed(stopVideoTask, 500)
        }
    }

    /**
     * The first call lets the comment presenter run its closing step, which then calls
     * finishWithoutAnimation. Any call made after finishing has begun skips the presenter and
     * finishes directly.
     */
    override fun finish() {
        if (isFinishing) {
            finishWithoutAnimation()
            return
        }
        commentPresenter!!.finish { finishWithoutAnimation() }
    }

    override fun onDestroy() {
        super.onDestroy()

        ServiceHub.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks)
    }

    override fun shouldShowVideoPlayer() = true

    override fun hasStatusBarPadding() = false

    override fun isStatusBarDarkText() = false

    override fun isPageTrackingDisabled() = true

    override fun isSwipeEnabled() = false

    companion object {
    }
}
