/*
 * Manages one page of a picture viewer. The holder unwraps its item view's context to find the
 * host PictureView, and reads the host's presenter and picture payload once, at construction.
 * onPictureSelected handles the first bind: it records the position, then either loads a bitmap of
 * the styled URL or starts the raw download. onPictureSelectedRect loads the full picture, with an
 * optional thumbnail. A ready bitmap leads through loadWithDebugLog and fadeThen to a second load
 * of the full picUrl; download progress from ProgressClient drives the progress bar until
 * markLargePicShown sets it to 100. reset must run before the holder shows another picture.
 */
package com.weltatix.jike.business.picture.ui

import android.animation.Animator
import android.graphics.Rect
import android.graphics.drawable.Animatable
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.FrameLayout

import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.Request
import com.bumptech.glide.request.ThumbnailRequestCoordinator
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.weltatix.jike.AppResources.ViewIds
import com.weltatix.jike.business.picture.model.PicturePayload
import com.weltatix.jike.business.picture.options.TileControllerHolder
import com.weltatix.jike.business.picture.ui.presenter.PictureProgressPresenter
import com.weltatix.jike.business.picture.ui.presenter.ProgressSource
import com.weltatix.jike.business.picture.ui.widget.RgPhotoView
import com.weltatix.jike.core.ServiceHub
import android.animation.AnimatorListenerAdapter
import com.weltatix.jike.core.log.Logger
import com.weltatix.jike.core.toast.Toaster
import com.weltatix.jike.core.util.ContextUtils
import com.weltatix.jike.core.util.SystemUtil
import com.weltatix.jike.data.server.meta.Picture
import com.weltatix.jike.helper.DialogUtil
import com.weltatix.jike.glide.DefaultRequestListener
import com.weltatix.jike.glide.ImageUtil
import com.weltatix.jike.glide.ReadyCallback
import com.weltatix.jike.glide.ViewTarget
import com.weltatix.jike.glide.request.RgGlide
import com.weltatix.jike.global.bus.EventBusHelper
import com.weltatix.jike.network.DelayCallback
import com.weltatix.jike.network.dns.ProgressClient
import com.weltatix.jike.ui.activity.RgGenericActivity
import com.weltatix.jike.view.widget.FanShapeProgressBar

import io.belvinor.jellow.R
import io.reactivex.Observable
import io.reactivex.functions.Predicate

import org.joor.Reflect

/**
 * Each callback compares its picture with the last one it handled, using Picture equality, and
 * does nothing on a match.
 */
class PictureViewHolder(private val itemView: View) : PictureItemCallback {

    /**
     * The unwrapped item view context cast to PictureView; the cast throws ClassCastException when
     * the context does not unwrap to a PictureView.
     */
    private val host: PictureView
    private val picturePresenter: ProgressSource
    private val progressPresenter: PictureProgressPresenter
    private val pictureBundle: PicturePayload
    /**
     * Set by onPictureSelected and checked by both callbacks; null after reset so the next bind
     * loads again.
     */
    private var boundPicture: Picture? = null
    /**
     * Set by onPictureSelectedRect, which alone checks it.
     */
    private var currentPicture: Picture? = null
    /**
     * -1 while unbound; compared with the presenter's progress in needsReload.
     */
    private var position: Int = -1
    /**
     * Targets from loadImage and loadWithDebugLog only; reset clears each of them through RgGlide
     * and then empties the list.
     */
    private val glideTargets = ArrayList<Target<*>>()
    val photoView: RgPhotoView

    override val view: View
        get() = this.itemView

    /**
     * True when the host activity is gone (finishing or destroyed), or when
     * the presenter's progress differs from this page's position. It decides whether animation is
     * stopped and is returned as the timeout check of the download callback.
     */
    private val needsReload: Boolean
        get() = ContextUtils.isActivityGone(this.host.context) || this.picturePresenter.progress != this.position

    /**
     * Read anew on each access. When true, it blocks the manual start of the full request, the raw
     * download and GIF preloading.
     */
    private val isLowDataMode: Boolean
        get() = ServiceHub.networkService.is3G

    init {
        val hostActivity = ContextUtils.unwrapContext(itemView.context) as PictureView
        this.host = hostActivity
        this.picturePresenter = this.host.presenter
        this.pictureBundle = this.host.getPictureData()
        val layProgress = itemView.findViewById<FrameLayout>(ViewIds.lay_progress_container)
        val progressBar = itemView.findViewById<FanShapeProgressBar>(ViewIds.progress_bar)
        this.progressPresenter = PictureProgressPresenter(layProgress, progressBar)

        // The view is looked up through SystemUtil.findCachedView and cast to RgPhotoView; 300 is
        // handed to setZoomTransitionDuration.
        this.photoView = SystemUtil.findCachedView(itemView, R.id.pic) as RgPhotoView
        this.photoView.setZoomTransitionDuration(300)
    }

    override fun onPictureSelectedRect(isSelected: Boolean, picture: Picture, endBound: Rect?) {
        // A picture already bound through onPictureSelected also ends here, so the full load below
        // never repeats for it.
        if (picture == this.boundPicture || picture == this.currentPicture) {
            return
        }
        this.currentPicture = picture
        this.photoView.showPicture(picture, endBound)
        // Replaced on each call. It shows the picture actions only when the activity is an
        // RgGenericActivity and not an ImagePickMarker, and it always returns true to consume the
        // long click.
        this.photoView.setOnLongClickListener {
            val activity = ContextUtils.getActivity(view.context) as? RgGenericActivity<*>
            activity?.takeIf { it !is ImagePickMarker }?.let {
                DialogUtil.showPictureActions(it, picture, photoView.drawable)
            }
            true
        }
        if (isSelected) {
            // Styled URL without animation, used only as the thumbnail below.
            val sRequest = RgGlide.with(this.photoView.context)
                    .load(picture.getPicUrlByStyle())
                    .dontAnimateTyped()
            var req = RgGlide.with(photoView.context)
                    .load(picture.picUrl).useAnimation(picture.isGif)
            // The thumbnail is added only for a still picture whose large version was not yet
            // shown; a GIF or an already viewed picture loads its picUrl alone.
            if (!picture.isLargePicShown && !picture.isGif) {
                req = req.thumbnail(sRequest)
            }
            // SIZE_ORIGINAL with dontTransform keeps the full decoded resolution, so the photo
            // view has full detail to zoom.
            req = req
                    .withNoTransition()
                    .override(Target.SIZE_ORIGINAL)
                    .dontTransform()
            val target = req.diskCacheStrategy(DiskCacheStrategy.ALL)
                    .listener(object : DefaultRequestListener<Drawable>() {
                        // Runs when the full drawable arrives; marking the picture shown also sets
                        // the progress to 100 and may post the bundle event.
                        override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                            markLargePicShown(picture)
                            return super.onResourceReady(resource, model, target, dataSource, isFirstResource)
                        }
                    })
                    .listenReady(object : ReadyCallback {
                        override fun onReady() {
                            // Animation is started only when needsReload is false, that is, the
                            // activity is not gone and the presenter's progress equals this
                            // holder's position. In every other case the animatable drawable is
                            // stopped.
                            this@PictureViewHolder.setAnimating(!this@PictureViewHolder.needsReload)
                        }
                    }).intoImageView(this.photoView)
            // This method begins the request itself only for a picture not yet shown large and
            // only outside low-data mode.
            if (!(picture.isLargePicShown || isLowDataMode)) {
                // 手动启动请求，并启动其中的缩略图请求
                target.request?.apply {
                    begin()
                    // Glide's ThumbnailRequestCoordinator keeps the thumbnail request in a private
                    // field named "thumb", which jOOR reads here. Any exception is logged, and the
                    // full request that was already begun goes on.
                    if (this is ThumbnailRequestCoordinator) {
                        try {
                            val request = Reflect.on(this).get<Any>("thumb")
                            ImageUtil.startIfIdle(request as Request)
                        } catch (e: Exception) {
                            Logger.get().error(e)
                        }

                    }
                }
            }
        }
    }

    /**
     * The position is stored before the equality check, so binding the same picture at a new index
     * still changes the result of needsReload.
     */
    override fun onPictureSelected(isSelected: Boolean, picture: Picture, position: Int) {
        this.position = position
        if (picture == this.boundPicture) {
            return
        }
        this.boundPicture = picture
        // A selected page gets the styled bitmap and then the full picture; any other page only
        // starts the raw download, and only when loadRawPicture's conditions allow it.
        if (isSelected) {
            this.loadImage(picture)
        } else {
            this.loadRawPicture(picture)
        }
    }

    /**
     * 当项被选中的时候，动态图会被加载下来，但只有动画为 activate 的时候，才会播放
     *
     * @param is_activate 是否播放动画
     */
    fun setAnimating(is_activate: Boolean) {

        // A non-animatable drawable, or none at all, is left untouched.
        val drawable = photoView.drawable
        if (drawable is Animatable) {
            if (is_activate) {
                (drawable as Animatable).start()
            } else {
                (drawable as Animatable).stop()
            }
        }
    }

    private fun loadImage(picture: Picture) {
        val imageUrl = picture.getPicUrlByStyle()
        // Only while the payload is not loaded in view: the progress starts at 2 and the download
        // of the styled URL is tracked.
        if (!pictureBundle.isLoadedInView) {
            progressPresenter.emitProgress(2)
            this.downloadUrl(imageUrl)
        }
        val target = RgGlide.with(photoView.context)
                .asClass<BitmapDrawable>(BitmapDrawable::class.java)
                .load(imageUrl)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .withNoTransition()
                .listener(object : DefaultRequestListener<BitmapDrawable>() {
                    // Any failure finishes the host and shows a toast. Returning true keeps Glide
                    // from passing the failure to the target.
                    override fun onLoadFailed(e: GlideException?, model: Any, target: Target<BitmapDrawable>, isFirstResource: Boolean): Boolean {
                        host.finish()
                        Toaster.showText("图片加载失败")
                        return true
                    }

                    // The drawable is set directly, and returning true keeps Glide from also
                    // handing it to the target; the full-resolution load follows.
                    override fun onResourceReady(resource: BitmapDrawable, model: Any, target: Target<BitmapDrawable>, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                        photoView.setImageDrawable(resource)
                        loadWithDebugLog(picture)
                        return true
                    }
                })
                .intoImageView(photoView)
        glideTargets.add(target)
    }

    private fun loadRawPicture(picture: Picture) {
        // A picture already shown large, or low-data mode, skips both the restart and the download
        // tracking.
        if (picture.isLargePicShown || isLowDataMode) {
            return
        }
        // The view tag is restarted through ImageUtil.startIfIdle only when it holds a Glide
        // Request.
        val request = photoView.tag
        if (request is Request) {
            ImageUtil.startIfIdle(request)
        }
        val picUrl = picture.picUrl
        downloadUrl(picUrl)
    }

    /**
     * Listens by unwrapped context and URL. Each progress value goes to the progress presenter,
     * and hasTimeout returns needsReload.
     */
    private fun downloadUrl(url: String) {
        val content = ContextUtils.unwrapContext(itemView.context)
        ProgressClient.registerListener(content, url, object : DelayCallback {
            override fun setTimeout(progress: Long) {
                progressPresenter.emitProgress(progress)
            }

            override fun hasTimeout(): Boolean {
                return needsReload
            }
        })
    }

    /**
     * The body runs after fadeThen. It counts one more load in debugLog.total, loads picUrl into a
     * DebugTarget with animation for GIFs, tracks the download and the target, and then calls
     * host.onDataChanged.
     */
    private fun loadWithDebugLog(picture: Picture) {
        fadeThen {
            photoView.debugLog.total += 1
            val picUrl = picture.picUrl
            val target = DebugTarget(photoView)
            RgGlide.with(photoView.context)
                    .load(picUrl)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .useAnimation(picture.isGif)
                    .withNoTransition()
                    .listener(object : DefaultRequestListener<Drawable>() {
                        override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                            preloadPictures(picture)
                            markLargePicShown(picture)
                            return super.onResourceReady(resource, model, target, dataSource, isFirstResource)
                        }
                    })
                    .intoTarget(target)
            downloadUrl(picUrl)
            glideTargets.add(target)
            host.onDataChanged()
        }
    }

    private fun preloadPictures(picture: Picture) {
        // Other GIFs of the bundle are preloaded at low priority only in normal mode. In low-data
        // mode this returns at once.
        if (isLowDataMode) {
            return
        }
        // Keeps GIFs other than the current picture; viewing GIF A in [A gif, B jpg, C gif]
        // preloads only C at LOW priority.
        Observable.fromIterable(pictureBundle.pictures)
                .filter(GifPictureFilter(picture))
                .subscribe { item ->
                    RgGlide.with(photoView.context)
                            .load(item.picUrl)
                            .priority(Priority.LOW)
                            .preload()
                }
    }

    /**
     * Sets the flag on the picture and on the first message picture with the same picUrl, so both
     * copies agree.
     */
    private fun markLargePicShown(picture: Picture) {
        picture.isLargePicShown = true
        val message = pictureBundle.message
        message?.pictures?.firstOrNull { it.picUrl == picture.picUrl }?.let {
            it.isLargePicShown = true
        }
        postBundleEvent()
        progressPresenter.emitProgress(100)
    }

    /**
     * 隐藏索引，在当前图片淡出（或下一帧）后执行 action
     */
    private fun fadeThen(action: () -> Unit) {
        // The index is hidden before the fade and shown again only when the bundle holds more than
        // one picture.
        this.host.setIndexVisible(false)
        val subAction = {
            if (pictureBundle.pictures.size > 1) {
                host.setIndexVisible(true)
            }
            action()
        }
        // When the payload is loaded in view, the action waits for the fade to the observed
        // presenter progress (fallback 255); otherwise it is posted to the view's message queue.
        if (pictureBundle.isLoadedInView) {
            photoView.fadeTo(picturePresenter.observeProgress(255), AnimationEndListener(subAction))
        } else {
            photoView.post(InvokeRunnable(subAction))
        }
    }

    private fun postBundleEvent() {
        // Posts the event only when the payload has a message.
        if (pictureBundle.message != null) {
            EventBusHelper.post(TileControllerHolder(pictureBundle))
        }
    }

    fun hideProgress() {
        this.progressPresenter.setVisible(false)
    }

    /**
     * Clears the drawable and both picture guards so any picture can be bound again. Each tracked
     * target is cleared before the list is emptied, the position goes back to -1 and the debug log
     * is reset.
     */
    fun reset() {
        photoView.setImageDrawable(null)
        boundPicture = null
        currentPicture = null
        Observable.fromIterable(this.glideTargets)
                .subscribe { target -> RgGlide.clearTarget(this.photoView.context, target) }
        this.glideTargets.clear()
        this.position = -1
        this.photoView.debugLog.reset()
    }

    /**
     * 显示图片并记录加载调试信息的 Target
     */
    private inner class DebugTarget(view: View) : ViewTarget<Drawable>(view) {

        /**
         * Only a visible resource is applied. An animatable one is started, then the view takes
         * the drawable and the log records its hashCode in width along with a start time.
         */
        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
            super.onResourceReady(resource, transition)
            if (resource.isVisible) {
                if (resource is Animatable) {
                    (resource as Animatable).start()
                }
                photoView.setImageDrawable(resource)
                photoView.debugLog.width = resource.hashCode()
                photoView.debugLog.startTime = System.currentTimeMillis()
            }
        }

        /**
         * The log notes whether the view shows this target's resource instance, plus the hash and
         * class name of both the shown drawable and the resource, with 0 and "" when either is
         * null, and an end time.
         */
        override fun onResourceLoading(placeholder: Drawable?) {
            super.onResourceLoading(placeholder)
            photoView.debugLog.also { log ->
                log.enabled = photoView.drawable === resource

                photoView.drawable?.also {
                    log.index = it.hashCode()
                    log.url = it::class.java.simpleName
                } ?: run {
                    log.index = 0
                    log.url = ""
                }

                resource?.also {
                    log.resourceHash = it.hashCode()
                    log.resourceName = it::class.java.simpleName
                } ?: run {
                    log.resourceHash = 0
                    log.resourceName = ""
                }
                log.endTime = System.currentTimeMillis()
            }
        }
    }

    /**
     * Android also calls onAnimationEnd after a cancel, so the action runs in either case.
     */
    private class AnimationEndListener constructor(private val action: () -> Unit) : AnimatorListenerAdapter() {

        override fun onAnimationEnd(animation: Animator) {
            action()
        }
    }

    private class InvokeRunnable constructor(private val action: () -> Unit) : Runnable {
        override fun run() {
            action()
        }
    }

    /**
     * Excludes the given picture by equality and every non-GIF item.
     */
    private class GifPictureFilter(private val picture: Picture) : Predicate<Picture> {

        override fun test(item: Picture): Boolean {
            return item.isGif && this.picture != item
        }
    }
}
