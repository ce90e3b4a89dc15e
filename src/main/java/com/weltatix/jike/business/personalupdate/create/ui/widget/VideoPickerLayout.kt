/*
 * Shows the cover of a picked video and keeps that video in sendingVideo. showVideo makes the view
 * visible and loads the cover, and tapping the view opens a preview. The close button clears the
 * video and hides the view through the stream from observeClose. Load-change events reach the
 * caller's listener only while the view is attached.
 */
package com.weltatix.jike.business.personalupdate.create.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import butterknife.BindView
import butterknife.ButterKnife
import com.jakewharton.rxbinding2.view.RxView
import com.weltatix.jike.business.personalupdate.domain.SendingVideo
import com.weltatix.jike.business.personalupdate.domain.VideoMeta
import com.weltatix.jike.glide.request.RgGlideRequests
import com.weltatix.jike.global.Navigator
import io.belvinor.jellow.R
import io.reactivex.Observable

class VideoPickerLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr) {

    @BindView(R.id.ivClose)
    internal lateinit var ivClose: View

    @BindView(R.id.ivCover)
    internal lateinit var ivCover: ImageView

    private var videoMeta: VideoMeta? = null

    private var loadChangeCallback: ((Pair<String, String?>?) -> Unit)? = null

    val sendingVideo = SendingVideo()

    init {
        View.inflate(context, R.layout.layout_video_picker, this)

        if (!isInEditMode) {
            ButterKnife.bind(this)
        }

        // The filter drops clicks that come before showVideo, so videoMeta!! is reached only once
        // it has been set.
        RxView.clicks(this)
                .filter { videoMeta != null }
                .subscribe {
                    Navigator.openVideoPreview(context, videoMeta!!.path, false)
                }
    }

    fun getVideoMeta() = videoMeta

    fun observeClose(): Observable<Any> {
        // Clearing and hiding happen only while something subscribes to this stream, and
        // clickClose and clearVideo rely on that.
        return RxView.clicks(ivClose)
                .doOnNext {
                    sendingVideo.clear()
                    visibility = View.GONE
                }
    }

    fun showVideo(videoMeta: VideoMeta) {
        if (!isShown) {
            visibility = View.VISIBLE
        }
        this.videoMeta = videoMeta
        sendingVideo.updateVideo(videoMeta)
        RgGlideRequests.with(this@VideoPickerLayout)
                .load(videoMeta.coverPath)
                .intoImageView(ivCover)
    }

    fun clickClose() {
        ivClose.performClick()
    }

    fun setLoadChangeListener(callback: (Pair<String, String?>?) -> Unit) {
        loadChangeCallback = callback
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The stored callback is looked up on each event, so setLoadChangeListener works before or
        // after attach. Detaching unhooks the lambda so sendingVideo no longer refers to this
        // view.
        sendingVideo.onLoadChangeListener = {
            loadChangeCallback?.invoke(it)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        sendingVideo.onLoadChangeListener = null
    }

    // The create-post view's name for clickClose.
    fun clearVideo() = clickClose()
}
