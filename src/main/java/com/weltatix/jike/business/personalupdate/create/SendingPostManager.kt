/*
 * Tracks the single post being sent: it is held in memory and in the store under one key so it
 * survives restarts. send posts START and then SUCCESS or ERROR on the event bus, and onEvent,
 * which is registered by restore, applies each state to the stored post. onEvent also refreshes
 * the attached view and the upload notification. Stage and fraction reported through
 * updateProgress are kept in ProgressState and mapped to one 0..1 value for the progress listener.
 */
package com.weltatix.jike.business.personalupdate.create

import android.app.Notification
import android.content.Context
import android.graphics.Color
import androidx.core.app.NotificationCompat
import com.weltatix.jike.business.personalupdate.create.ui.SendingPostView
import com.weltatix.jike.business.personalupdate.domain.PersonalUpdateState
import com.weltatix.jike.business.personalupdate.domain.SendingOriginalPost
import com.weltatix.jike.business.personalupdate.event.PersonalUpdateChangeEvent
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.toast.Toaster
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.global.bus.EventBusHelper
import com.weltatix.jike.helper.NotificationHelper
import com.weltatix.jike.model.api.PostApi
import com.weltatix.jike.model.api.QuestionApi
import com.weltatix.jike.video.ui.ScreenStateNotifier
import io.belvinor.jellow.R
import io.reactivex.Observable
import org.greenrobot.eventbus.Subscribe
import java.util.Random

object SendingPostManager {

    // Callers that reach the manager as `SendingPostManager.instance`.
    val instance: SendingPostManager
        get() = this

    /**
     * In-memory copy; loadSendingPost fills it from the store on first use.
     */
    private var sendingPost: SendingOriginalPost? = null
    private var view: SendingPostView? = null

    private var progressListener: ((Float) -> Unit)? = null

    private val progressState = ProgressState()

    /**
     * Returns the cached post, else reads and caches the stored one; null when neither exists.
     */
    fun loadSendingPost(): SendingOriginalPost? =
        sendingPost ?: ServiceHub.storeService.get("sending_original_post", SendingOriginalPost::class.java)
            ?.also { sendingPost = it }

    /**
     * Keeps memory and store in step; null removes the stored copy.
     */
    private fun saveSendingPost(post: SendingOriginalPost?) {
        sendingPost = post
        if (post != null) {
            ServiceHub.storeService.put("sending_original_post", post)
        } else {
            ServiceHub.storeService.remove("sending_original_post")
        }
    }

    fun setProgressListener(listener: ((Float) -> Unit)?) {
        progressListener = listener
    }

    /**
     * A post restored in START cannot still be sending: errorWatchDog, set by onEvent when a send
     * starts, makes it ERROR, otherwise it becomes DRAFT.
     */
    fun restore() {
        loadSendingPost()?.apply {
            state = if (errorWatchDog) SendState.ERROR else SendState.DRAFT
            onRestoreFromDisk()
        }
        // Without this registration onEvent never runs, so send's state events would change
        // nothing.
        EventBusHelper.register(this)
    }

    /**
     * Re-stores the post only while it is START, so in-memory changes such as errorWatchDog reach
     * the store.
     */
    fun saveIfStarted() {
        if (loadSendingPost()?.state == SendState.START) {
            saveSendingPost(loadSendingPost())
        }
    }

    @JvmStatic
    fun reset(refresh: Boolean) {
        saveSendingPost(null)
        progressState.clear()
        if (refresh) {
            refreshView()
        }
    }

    /**
     * Also shows a toast when it returns true.
     */
    fun isSending(): Boolean = (loadSendingPost()?.state == SendState.START)
            .also {
                if (it) Toaster.showText("动态发布中请稍候")
            }

    @JvmStatic
    fun openNewEditor(context: Context) {
        openEditor(context)
    }

    @JvmStatic
    fun openEditor(context: Context, post: SendingOriginalPost? = null) {
        Navigator.openCreatePostPrepare(context, post)
    }

    @JvmStatic
    fun retryUpload() {
        // Errors are swallowed here; the failure still reaches onEvent as an ERROR state.
        loadSendingPost()?.apply {
            send(this).ignoreElements().onErrorComplete().subscribe()
        }
    }

    @JvmStatic
    fun send(sendingPost: SendingOriginalPost): Observable<*> {
        // Stored before START is posted so that onEvent finds the post through loadSendingPost.
        saveSendingPost(sendingPost)
        EventBusHelper.post(PersonalUpdateState(SendState.START))
        val observable = if (sendingPost.hasQuestionPreview()) {
            QuestionApi.addQuestion(sendingPost)
        } else {
            PostApi.createOriginalPost(sendingPost)
        }
        // SUCCESS and ERROR are only posted as the returned observable emits or fails, so the
        // caller must subscribe.
        return observable.doOnNext {
            EventBusHelper.post(PersonalUpdateState(SendState.SUCCESS, it))
        }.doOnError {
            EventBusHelper.post(PersonalUpdateState(SendState.ERROR))
        }
    }

    @JvmStatic
    fun attachView(view: SendingPostView?) {
        this.view = view
        refreshView()
    }

    private fun refreshView(progress: Float? = null) {
        // With no view attached nothing is refreshed, not even the progress listener.
        val view = view ?: return
        val post = loadSendingPost()
        view.setStatusInfo(getStatusLabel(post), getPostInfo(post))
        // First flag is set for ERROR or DRAFT; the second only for ERROR.
        view.setDraftState(
            post?.state == SendState.ERROR || post?.state == SendState.DRAFT,
            post?.state == SendState.ERROR
        )
        progressListener?.invoke(progress ?: getProgress(post))
    }

    private fun getPostInfo(post: SendingOriginalPost?) =
        post?.takeIf { it.state == SendState.DRAFT || it.state == SendState.ERROR }?.getInfo()

    private fun getStatusLabel(post: SendingOriginalPost?) = when (post?.state) {
        SendState.ERROR -> "发送失败" to R.color.jike_red

        SendState.DRAFT -> "草稿" to R.color.jike_text_light_gray

        // Only the video stages get a label, e.g. VIDEO_UPLOAD at 0.42 gives "视频上传中...42%"; other
        // stages give null.
        SendState.START -> progressState
            .let {
                when (it.stage) {
                    UploadStep.VIDEO_COMPRESS -> "正在处理视频..." + (it.progress * 100).toInt() + "%"
                    UploadStep.VIDEO_UPLOAD -> "视频上传中..." + (it.progress * 100).toInt() + "%"
                    else -> null
                }
            }
            ?.let { it to R.color.jike_text_light_gray }
        else -> null
    }

    // region 进度

    private fun getProgress(post: SendingOriginalPost?): Float {
        // Maps stage progress into overall bands: compress 0–0.5, video upload 0.5–0.8 (0.5 at
        // VIDEO_UPLOAD gives 0.65). Picture and post stages pick a random point in their band on
        // each call. START without a stage, and any state but SUCCESS, gives -1.
        return when (post?.state) {
            SendState.START -> {
                when (progressState.stage) {
                    // 压缩阶段
                    UploadStep.VIDEO_COMPRESS -> progressState.progress * 0.5f
                    // 视频上传阶段
                    UploadStep.VIDEO_UPLOAD -> progressState.progress * 0.3f + 0.5f
                    // 图片上传阶段
                    UploadStep.PICTURE_UPLOAD -> 0.5f + 0.3f * Random().nextFloat()
                    // 发送动态阶段
                    UploadStep.POST_UPLOAD -> 0.8f + 0.15f * Random().nextFloat()
                    else -> -1f
                }
            }
            SendState.SUCCESS -> 1f
            else -> -1f
        }
    }

    @JvmStatic
    fun updateProgress(progress: UploadStep, value: Float) {
        // Ignored unless a post is in START.
        loadSendingPost()?.apply {
            if (state == SendState.START) {
                progressState.stage = progress
                progressState.progress = value
                refreshView()
            }
        }
    }

    fun saveDraft(post: SendingOriginalPost) {
        with(post) {
            state = SendState.DRAFT
            saveSendingPost(this)
            refreshView()
        }
    }

    @Subscribe
    fun onEvent(event: PersonalUpdateState) {
        loadSendingPost()?.apply {
            // The event's state is written onto the stored post before the branch below acts on
            // it.
            state = event.state
            when (state) {
                SendState.START -> {
                    // Saved with the post, so a crash during sending is restored as ERROR.
                    errorWatchDog = true
                    saveIfStarted()
                    updateNotification(state)
                }
                SendState.SUCCESS -> {
                    // When hidePersonalUpdates is set, no change event is broadcast.
                    if (!hidePersonalUpdates) {
                        event.getResponse()?.also {
                            EventBusHelper.post(it)
                            ServiceHub.handlerService.postDelayed({
                                ScreenStateNotifier.notifyChanged(true)
                            }, 200L)
                        } ?: run {
                            EventBusHelper.post(PersonalUpdateChangeEvent())
                        }
                    }
                    // 真正发送成功后才重置
                    reset(false)
                    // Passes 1f because, with the post cleared, getProgress would give -1; the
                    // delay lets the SUCCESS notification follow the change events.
                    ServiceHub.handlerService.postDelayed({
                        refreshView(1F)
                        updateNotification(state)
                    }, 1000L)
                }
                SendState.ERROR -> updateNotification(state)
                else -> {
                }
            }
            // SUCCESS skips the immediate refresh; the delayed one above handles it.
            if (state != SendState.SUCCESS) {
                refreshView()
            }
        }
    }

    // endregion

    // region 通知栏

    private fun updateNotification(state: SendState?) {
        // Any other state yields a null icon, and no notification is shown.
        val (icon, text, autoCancel) = when (state) {
            SendState.START -> Triple(R.drawable.ic_notification_send, "正在发送...", false)
            SendState.SUCCESS -> Triple(R.drawable.ic_notification_check, "发送成功", true)
            SendState.ERROR -> Triple(R.drawable.ic_notification_error, "发送失败", true)
            else -> Triple(null, "", false)
        }
        if (icon != null) {
            val channelId = "upload"
            NotificationHelper.createChannel(ServiceHub.application, channelId)
            val notification = NotificationCompat.Builder(ServiceHub.application, channelId)
                .setSmallIcon(icon)
                .setContentTitle(text)
                .setVibrate(longArrayOf(0))
                .setCategory(Notification.CATEGORY_SOCIAL)
                .setColor(Color.WHITE)
                .setPriority(Notification.PRIORITY_HIGH)
                .setGroup("upload")
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .build()
            // The fixed id 3001 makes each update replace the previous upload notification.
            NotificationHelper.notify(ServiceHub.application, 3001, notification)
            // 上传中的通知不自动取消
            if (autoCancel) {
                // SUCCESS and ERROR notifications are removed after 3 seconds; START stays.
                ServiceHub.handlerService.postDelayed({
                    NotificationHelper.cancelNotification(3001)
                }, 3000L)
            }
        }
    }

    // endregion

    private class ProgressState(var stage: UploadStep? = null, var progress: Float = 0f) {

        /**
         * Called by reset so a new send starts with no stage and zero progress.
         */
        fun clear() {
            stage = null
            progress = 0f
        }
    }
}
