/*
 * Shows a video cover with its duration and, when the message has a video link, a title row. It
 * wraps a VideoAutoPlayLayout that handles playback. setVideo fills everything for one Message and
 * picks the size. A link keeps the default size. Without a link, an OriginalPost with known
 * dimensions can get a fixed size, but only when the originalSizeEnabled attribute is set. The
 * sizeFixed field then tells onMeasure whether the simple video area fills that fixed box or takes
 * a 16:9 height. Click, action and stop calls are forwarded to the auto-play layout.
 */
package com.weltatix.jike.view.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import butterknife.BindView
import butterknife.ButterKnife
import com.weltatix.jike.core.util.DisplayUtil
import com.weltatix.jike.data.client.ability.VideoContent
import com.weltatix.jike.data.server.meta.type.message.Message
import com.weltatix.jike.data.server.meta.type.message.OriginalPost
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.glide.request.RgGlideRequests
import com.weltatix.jike.helper.CountFormatter
import com.weltatix.jike.video.ui.AutoPlayTarget
import com.weltatix.jike.video.ui.widget.VideoAutoPlayLayout
import com.weltatix.jike.view.widget.grid.GridImageSizer
import com.weltatix.jike.widget.transform.CornerPathBuilder
import com.weltatix.jike.widget.transform.RoundedCornerTransform
import com.weltatix.jike.widget.view.RoundCoverView
import com.weltatix.jike.widget.view.ViewDecorator
import io.belvinor.android.sdk.attr.dip
import io.belvinor.android.sdk.core.view.takeIfVisible
import io.belvinor.jellow.R
import io.reactivex.disposables.Disposable

class VideoLayout @JvmOverloads constructor(
        context: Context,
        set: AttributeSet? = null,
        defStyleAttr: Int = 0
) : GradualRelativeLayout(context, set, defStyleAttr) {

    /**
     * This is the placeholder shown while the cover loads. It is read from the VideoLayout
     * styleable at index 1 and defaults to the image placeholder color.
     */
    private var placeholderRes: Int = 0
    /**
     * Read from styleable index 0, defaulting to false. Only when this is true can setVideo size
     * an OriginalPost from the video's dimensions.
     */
    private val originalSizeEnabled: Boolean
    @BindView(R.id.lay_auto_play_video)
    internal lateinit var layAutoPlayVideo: VideoAutoPlayLayout

    @BindView(R.id.lay_video_simple)
    internal lateinit var layVideoSimple: View

    @BindView(R.id.lay_video_link_info)
    internal lateinit var layLinkInfo: View

    @BindView(R.id.iv_icon)
    internal lateinit var ivIcon: View

    @BindView(R.id.tv_title)
    internal lateinit var tvTitle: TextView

    @BindView(R.id.iv_pic)
    internal lateinit var ivPic: ImageView

    @BindView(R.id.tv_duration)
    internal lateinit var tvDuration: TextView

    /**
     * Added last in init, so it sits above the inflated children. It is aligned to all four edges
     * of the gradual_mask view.
     */
    private val gradualMask: RoundCoverView

    // true if view size fixed, override view size param directly
    private var sizeFixed: Boolean = false

    /**
     * Holds the link click subscription from the last setVideo, so a rebind can dispose it before
     * subscribing again.
     */
    private var linkClickDisposable: Disposable? = null

    init {
        View.inflate(context, R.layout.layout_video, this)
        // In the layout editor ButterKnife is not run; the cover and duration views are found by
        // id instead.
        if (isInEditMode) {
            ivPic = findViewById(R.id.iv_pic)
            tvDuration = findViewById(R.id.tv_duration)
        } else {
            ButterKnife.bind(this)
        }

        val ta = context.obtainStyledAttributes(set, io.belvinor.jellow.R.styleable.VideoLayout)
        placeholderRes = ta.getResourceId(1, R.color.image_placeholder)
        originalSizeEnabled = ta.getBoolean(0, false)
        ta.recycle()

        ViewDecorator.newCornerFill(R.color.jike_item_gray).setRadius(6f).bind(this)
        cornerRadius = context.dip(4f).toFloat()

        val maskColor = R.color.jike_background_white
        // The icon's visibility follows the player's visibility inversely, so the icon is hidden
        // while the player is visible.
        layAutoPlayVideo.setOnPlayerVisibleChangeListener { visible ->
            ivIcon.takeIfVisible { !visible }
        }
        gradualMask = RoundCoverView(context)
        gradualMask.setColorRes(maskColor)
        val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        params.addRule(RelativeLayout.ALIGN_TOP, R.id.gradual_mask)
        params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.gradual_mask)
        params.addRule(RelativeLayout.ALIGN_LEFT, R.id.gradual_mask)
        params.addRule(RelativeLayout.ALIGN_RIGHT, R.id.gradual_mask)
        addView(gradualMask, params)
    }

    fun setVideo(message: Message) {
        // This is a non-null assertion, so a Message without a video throws here. The cast on the
        // next line also requires the message to be a VideoContent.
        val video = message.video!!
        layAutoPlayVideo.setMediaHost(message as VideoContent)
        // The duration is shown only when it is positive; a zero duration hides the text.
        tvDuration.takeIfVisible { video.duration > 0 }
                ?.text = CountFormatter.formatDuration(video.duration)

        val hasLinkInfo = message.hasVideoLink()
        val linkInfoView = layLinkInfo.takeIfVisible { hasLinkInfo }
        // This local flag applies only to this call. It becomes true when the branch below applies
        // a fixed size; otherwise resetLayoutSize clears any fixed size left from an earlier bind.
        var sizeFixed = false
        // The previous link subscription is disposed first, so a view rebound to a message without
        // a link no longer opens the old message's link.
        linkClickDisposable?.dispose()
        linkClickDisposable = null
        if (null != linkInfoView) {
            tvTitle.text = message.linkInfo.title
            linkClickDisposable = com.jakewharton.rxbinding2.view.RxView.clicks(this).subscribe { Navigator.openMessageLink(linkInfoView, message) }
        } else if (originalSizeEnabled && message is OriginalPost && video.width > 0 && video.height > 0) {
            val size = GridImageSizer.fitSize(intArrayOf(video.width, video.height), DisplayUtil.screenWidth)
            setFixedSize(size[0], size[1])
            sizeFixed = true
        }
        if (!sizeFixed) {
            resetLayoutSize()
        }

        val glideRequest = RgGlideRequests.with(this)
                .load(video.picUrl())
                .centerCrop()
                .placeholder(placeholderRes)
                .error(R.color.black)
        // Uses a 4dp radius. The corner preset follows the link row: preset A when there is link
        // info, preset D when there is not.
        val transformation = RoundedCornerTransform(context, context.dip(4f).toFloat(), if (hasLinkInfo) CornerPathBuilder.CORNER_PRESET_A else CornerPathBuilder.CORNER_PRESET_D)
        glideRequest.transform(transformation).into(ivPic)
    }

    fun setClickAction(clickAction: (AutoPlayTarget) -> Unit) {
        // The callback receives the auto-play layout as the AutoPlayTarget, not this view.
        layAutoPlayVideo.setClickAction { clickAction(layAutoPlayVideo) }
    }

    private fun resetLayoutSize() {
        // Restores match-parent width and wrap-content height only when a fixed size is in place,
        // so unfixed views request no extra layout.
        if (sizeFixed) {
            sizeFixed = false
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            requestLayout()
        }
    }

    private fun setFixedSize(width: Int, height: Int) {
        // A non-positive width or height falls back to the default size.
        if (width > 0 && height > 0) {
            layoutParams.width = width
            layoutParams.height = height
            sizeFixed = true
            requestLayout()
        } else {
            resetLayoutSize()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // With a fixed size, the simple area fills it. Otherwise its height is 9/16 of the
        // measured width: a width of 1080 px gives 1080 × 0.5625 = 607.5, truncated to 607. This
        // is set before super.onMeasure so it takes effect in the same pass.
        layVideoSimple.layoutParams.height = if (sizeFixed) ViewGroup.LayoutParams.MATCH_PARENT else (MeasureSpec.getSize(widthMeasureSpec) * (9 / 16f)).toInt()
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    fun dispatchAction(action: Int, data: Any?) {
        layAutoPlayVideo.dispatchEvent(action, data)
    }

    /**
     * Stopping only resets the auto-play layout's status; the size, cover and link binding stay as
     * they were.
     */
    fun stopAutoPlay() {
        layAutoPlayVideo.resetStatus()
    }
}
