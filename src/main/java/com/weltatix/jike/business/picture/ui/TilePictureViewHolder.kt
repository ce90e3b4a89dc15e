/*
 * Drives one picture page in two steps: a style-sized bitmap through Glide first, then the full
 * picture, posted to the view, with download progress shown until it arrives. Long pictures load
 * in full as a file, others as a bitmap. The pager feeds it through the two PictureItemCallback
 * methods, each guarded by a last-seen picture so repeats are ignored. A finished full load marks
 * the picture and its copy in the message as shown and posts a TileControllerHolder event; every
 * started target is kept in requests.
 */
package com.weltatix.jike.business.picture.ui

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.weltatix.jike.business.debug.domain.DebugState
import com.weltatix.jike.business.picture.animation.LongPictureCropper
import com.weltatix.jike.business.picture.options.TileControllerHolder
import com.weltatix.jike.business.picture.tile.TilePictureView
import com.weltatix.jike.business.picture.tile.state.TilePictureTarget
import com.weltatix.jike.business.picture.ui.presenter.PictureProgressPresenter
import com.weltatix.jike.core.toast.Toaster
import com.weltatix.jike.core.util.ContextUtils
import com.weltatix.jike.data.server.meta.Picture
import com.weltatix.jike.glide.request.RgGlide
import com.weltatix.jike.global.bus.EventBusHelper
import com.weltatix.jike.helper.DialogUtil
import com.weltatix.jike.network.DelayCallback
import com.weltatix.jike.network.dns.ProgressClient
import com.weltatix.jike.ui.activity.RgGenericActivity
import io.belvinor.jellow.R
import java.io.File

/**
 * Binds one pager page to a TilePictureView, loading a style-sized bitmap first and the full
 * picture after it.
 */
class TilePictureViewHolder(private val itemView: View) : PictureItemCallback {

    private val progressPresenter =
        PictureProgressPresenter(itemView.findViewById(R.id.lay_progress_container), itemView.findViewById(R.id.progress_bar))

    //view
    private val tilePicture = itemView.findViewById<TilePictureView>(R.id.pic)

    /**
     * The activity context must implement PictureView, otherwise this cast throws while the holder
     * is being built.
     */
    private val host = ContextUtils.unwrapContext(itemView.context) as PictureView
    /**
     * Presenter and data model are read once from the host when the holder is built.
     */
    private val pagerPresenter = host.presenter
    private val viewModel = host.getPictureData()

    /**
     * Every Glide target started by this holder is appended here, so it grows with each load.
     */
    private val requests = mutableListOf<Target<*>>()
    /**
     * lastPicture is written only by onPictureSelected and currentPicture only by
     * onPictureSelectedRect.
     */
    private var lastPicture: Picture? = null
    private var currentPicture: Picture? = null
    /**
     * Compared with the pager's progress to tell whether this page is still the current one.
     */
    private var pictureIndex: Int = 0
    private var cropper: LongPictureCropper? = null

    override val view: View
        get() = itemView

    override fun onPictureSelectedRect(selected: Boolean, picture: Picture, pictureRect: Rect?) {
        // Skips work when the same picture was already handled by either callback, so listeners
        // and translation are set once per picture.
        if (picture == lastPicture || picture == currentPicture) return
        currentPicture = picture

        // The cropper is built once from the first non-null rect and is kept for later pictures.
        if (cropper == null && pictureRect != null) {
            cropper = LongPictureCropper(pictureRect, tilePicture, viewModel.density)
        }

        // The long press is consumed even when the context is not an RgGenericActivity and no
        // dialog opens.
        tilePicture.setOnLongClickListener {
            (ContextUtils.unwrapContext(itemView.context) as? RgGenericActivity<*>)?.apply {
                DialogUtil.showPictureActions(this, picture, null)
            }
            true
        }
        // Taps on the picture are forwarded to the page view, so the page's own click handling
        // runs.
        tilePicture.setOnClickListener { itemView.performClick() }
        tilePicture.setDebug(DebugState.logEnabled)
        // Restores the pan offset stored on the picture before anything is drawn.
        tilePicture.translate(picture.cropperPosX, picture.cropperPosY)

        if (selected) {
            // This path loads with showError false: no failure toast and no crop animation.
            loadPicture(picture, false)
        }
    }

    override fun onPictureSelected(selected: Boolean, picture: Picture, position: Int) {
        pictureIndex = position
        // Only lastPicture guards this path, so a picture seen first through onPictureSelectedRect
        // can still load here, this time with showError true.
        if (picture == lastPicture) return
        lastPicture = picture

        if (selected) {
            loadPicture(picture, true)
        }
    }

    /**
     * Null until onPictureSelectedRect has received a non-null rect.
     */
    fun getCropper(): LongPictureCropper? {
        return cropper
    }

    fun resetProgress() {
        progressPresenter.setVisible(false)
        // Frees the tile bitmaps along with hiding progress, so the page must load again before it
        // shows an image.
        tilePicture.recycle()
    }

    /**
     * 监听大图的下载进度
     */
    private fun downloadPicture(picUrl: String) {
        val context = ContextUtils.unwrapContext(itemView.context)
        // One listener is registered per showPicture call, for the full picture URL.
        ProgressClient.registerListener(context, picUrl, object : DelayCallback {
            override fun setTimeout(totalLength: Long) {
                progressPresenter.emitProgress(totalLength)
            }

            // Progress stops once the activity is destroyed or the pager has moved off this page's
            // index.
            override fun hasTimeout(): Boolean {
                // Example: with pictureIndex 2 and the pager's progress at 3, this returns true
                // and progress updates stop for this page.
                return ContextUtils.isActivityGone(host.context) || pagerPresenter.progress != pictureIndex
            }
        })
    }

    /**
     * 先加载样式图，加载完成后再加载大图
     */
    @SuppressLint("CheckResult")
    private fun loadPicture(picture: Picture, showError: Boolean) {
        val target = RgGlide.with(itemView)
                .asBitmap()
                .load(picture.picUrlByStyle)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(object : TilePictureTarget<Bitmap>(tilePicture, true) {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        super.onResourceReady(resource, transition)

                        // The crop animation runs only on the showError path, so only loads from
                        // onPictureSelected animate.
                        val crop = this@TilePictureViewHolder.cropper
                        if (crop != null && showError) {
                            // The index indicator is shown only when there is more than one
                            // picture, after the crop animation ends.
                            crop.animateIn(pagerPresenter.observeProgress(255)) {
                                if (viewModel.pictures.size > 1) {
                                    host.setIndexVisible(true)
                                }
                                showPicture(picture)
                            }

                        } else {
                            showPicture(picture)
                        }
                    }

                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        // A failed preview ends silently when showError is false. The full-size
                        // load never starts either, since showPicture runs only from
                        // onResourceReady.
                        if (showError) {
                            Toaster.showText("图片加载失败")
                        }
                    }
                })
        // Targets are only appended here, never removed or cleared.
        requests.add(target)
    }

    @SuppressLint("CheckResult")
    private fun showPicture(picture: Picture) {
        // Posted so the full-size load starts after the preview bitmap has reached the view.
        tilePicture.post {
            val request = if (picture.isLong) loadLongPicture(picture) else loadNormalPicture(picture)
            // Already true when an earlier full load finished for this picture, so no progress is
            // shown while it loads again.
            if (picture.isLargePicShown) {
                progressPresenter.setVisible(false)
            } else {
                // Progress starts at 2, which keeps the bar from showing as empty before download
                // events arrive.
                progressPresenter.emitProgress(2L)
            }
            downloadPicture(picture.picUrl)
            requests.add(request)
            // The host hears of the change once per showPicture, before the full picture has
            // arrived.
            host.onDataChanged()
        }
    }

    /**
     * Long pictures load as a file with no transform, so the tile view gets the original image for
     * tiling.
     */
    private fun loadLongPicture(picture: Picture): Target<*> {
        return RgGlide.with(tilePicture)
                .asFile()
                .load(picture.picUrl)
                .dontTransform()
                .into(object : TilePictureTarget<File>(tilePicture) {
                    override fun onResourceReady(resource: File, transition: Transition<in File>?) {
                        super.onResourceReady(resource, transition)
                        onLargePictureShown(picture)
                    }
                })
    }

    private fun loadNormalPicture(picture: Picture): Target<*> {
        return RgGlide.with(tilePicture)
                .asBitmap()
                .load(picture.picUrl)
                .withNoTransition()
                .into(object : TilePictureTarget<Bitmap>(tilePicture) {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        super.onResourceReady(resource, transition)
                        onLargePictureShown(picture)
                    }
                })
    }

    private fun onLargePictureShown(picture: Picture) {
        // This flag is what later showPicture calls check to hide progress.
        picture.isLargePicShown = true
        // Also marks the matching entry in the message's picture list, found by URL, so copies
        // held there see the large image as shown.
        viewModel.message
                ?.pictures
                ?.firstOrNull { it.picUrl == picture.picUrl }
                ?.isLargePicShown = true

        // The event is posted only when a message exists.
        viewModel.message?.let {
            // The event carries the whole view model.
            EventBusHelper.post(TileControllerHolder(viewModel))
        }
        // Progress is set to 100 once the full picture is in the view, whatever the download
        // events reported.
        progressPresenter.emitProgress(100L)
    }
}
