/*
 * Resolves a typed link into a rounded preview card. loadLink normalizes the URL, shows a
 * shimmering loading state and asks PostApi for the link details, and setData then fills in the
 * title, picture and media icon. The info listener first gets a LinkInfo holding only the URL,
 * then the resolved one, and null when delete clears the card. One resolveDisposable is kept, so a
 * new load or a delete cancels the earlier request before the state is reset. Tapping the card
 * opens the link only once linkInfo holds a URL.
 */
package com.weltatix.jike.business.personalupdate.create.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import butterknife.BindView
import butterknife.ButterKnife
import com.jakewharton.rxbinding2.view.RxView
import com.weltatix.jike.AppResources
import com.weltatix.jike.core.night.NightThemable
import com.weltatix.jike.data.server.meta.LinkInfo
import com.weltatix.jike.glide.request.RgGlideRequests
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.helper.RegexPatterns
import com.weltatix.jike.helper.bindLifecycle
import com.weltatix.jike.model.api.PostApi
import com.weltatix.jike.view.widget.GradualRelativeLayout
import com.weltatix.jike.widget.view.ViewDecorator
import com.weltatix.jike.widget.view.shimmer.ShimmerFrameLayout
import io.belvinor.android.sdk.attr.dimensionPixelSize
import io.belvinor.android.sdk.attr.dip
import io.belvinor.android.sdk.attr.color
import io.belvinor.android.sdk.attr.useAttrs
import io.belvinor.android.sdk.core.view.takeIfVisible
import io.belvinor.jellow.R
import io.reactivex.disposables.Disposable

class LinkReferLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : GradualRelativeLayout(context, attrs, defStyleAttr) {

    /**
     * Only setData sets this, and loadLink and delete clear it to null, so it stays null while a
     * request is in flight and card taps are ignored during loading.
     */
    var linkInfo: LinkInfo? = null
        private set

    private var loadingListener: ((Boolean) -> Unit)? = null
    private var infoListener: ((LinkInfo?) -> Unit)? = null
    private var clickListener: (() -> Unit)? = null
    /**
     * Handle to the current getLinkInfo request; it is disposed before each new load and on
     * delete, so an old response cannot call setData afterwards.
     */
    private var resolveDisposable: Disposable? = null

    @BindView(R.id.iv_delete)
    lateinit var ivDelete: View
    @BindView(R.id.iv_pic)
    lateinit var ivPic: ImageView
    @BindView(R.id.iv_media)
    lateinit var ivMedia: ImageView
    @BindView(R.id.tv_info)
    lateinit var tvInfo: TextView
    @BindView(R.id.lay_shimmer)
    lateinit var layShimmer: ShimmerFrameLayout

    init {
        readAttributes(context, attrs)
    }

    private fun readAttributes(context: Context, attrs: AttributeSet?) {
        View.inflate(getContext(), R.layout.layout_link_refer, this)

        val decorator = ViewDecorator.newCornerFill(R.color.jike_item_gray).setRadius(6f)
        decorator.bind(this)

        // In edit mode the work stops here, after inflating and decorating, so binding, attribute
        // reading and the click wiring run only at runtime.
        if (isInEditMode) {
            return
        }
        ButterKnife.bind(this)

        useAttrs(attrs, AppResources.Styleable.LinkReferLayout) {
            // first attribute of the styleable hides the delete button
            val noDelete = getBoolean(0, false)
            if (noDelete) {
                ivDelete.visibility = View.GONE
                (tvInfo.layoutParams as ViewGroup.MarginLayoutParams).rightMargin = context.dip(10)
            }
        }

        // Taps are dropped until linkInfo has a non-empty URL, that is, until setData has run; the
        // filter's check is what the linkInfo!! below relies on.
        RxView.clicks(this)
                .filter { !linkInfo?.linkUrl.isNullOrEmpty() }
                .subscribe {
                    Navigator.openUrlAsync(getContext(), linkInfo!!.linkUrl)
                    clickListener?.invoke()
                }

        RxView.clicks(ivDelete)
                .doOnNext {
                    // The request is disposed first, and its doFinally also switches loading off;
                    // then the state is cleared, listeners get false and null, and the card hides.
                    resolveDisposable?.dispose()
                    linkInfo = null
                    updateLoadingState(false)
                    notifyInfoListener(null)
                    visibility = View.GONE
                }
                .subscribe()

        // Contexts that implement NightThemable get a fixed dark-gray text color.
        if (this.context is NightThemable) {
            tvInfo.setTextColor(context.color(R.color.text_dark_gray))
        }
    }

    fun setClickListener(listener: () -> Unit) {
        this.clickListener = listener
    }

    fun loadLink(link: String) {
        var linkUrl = link
        // Any earlier request is cancelled and linkInfo cleared, so card taps stay off until the
        // new result arrives.
        resolveDisposable?.dispose()
        this.linkInfo = null
        updateLoadingState(true)
        ivPic.setImageResource(R.drawable.placeholder_resolve_link)
        if (!RegexPatterns.urlPattern.matcher(linkUrl).find()) {
            linkUrl = "http://" + link
        }
        // Listeners get a URL-only LinkInfo at once, before the request returns, while
        // this.linkInfo stays null.
        notifyInfoListener(LinkInfo().apply { this.linkUrl = linkUrl })

        this.resolveDisposable = PostApi.getLinkInfo(linkUrl)
                .onErrorReturn {
                    LinkInfo().apply { this.linkUrl = linkUrl; this.title = linkUrl }
                }
                .doOnNext(this::setData)
                .doFinally { updateLoadingState(false) }
                .bindLifecycle(this)
                .subscribe()
        // This makes the card visible again if delete had hidden it.
        if (visibility != View.VISIBLE) {
            visibility = View.VISIBLE
        }
    }

    private fun updateLoadingState(loading: Boolean) {
        // The loading state uses the larger text_16 with placeholder text and shimmer. The
        // finished state goes back to text_14 and leaves the text for setData to fill. The loading
        // listener hears every change, including the false sent by delete.
        tvInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.dimensionPixelSize(if (loading) R.dimen.text_16 else R.dimen.text_14).toFloat())
        if (loading) {
            tvInfo.text = "正在解析链接..."
            layShimmer.startShimmer()
        } else {
            layShimmer.stopShimmer()
        }

        loadingListener?.invoke(loading)
    }

    fun setLoadingListener(loadingListener: (Boolean) -> Unit) {
        this.loadingListener = loadingListener
    }

    private fun loadPicture(url: String?) {
        RgGlideRequests.with(this)
                .asBitmap()
                .load(url)
                .placeholder(R.drawable.placeholder_resolve_link)
                .intoImageView(ivPic)
    }

    /**
     * Stores the result, shows its title and picture, and sets the play icon: the video icon when
     * isVideo is true, otherwise the audio icon. The info listener is notified last.
     */
    fun setData(linkInfo: LinkInfo) {
        this.linkInfo = linkInfo
        tvInfo.text = linkInfo.title
        this.loadPicture(linkInfo.pictureUrl)

        ivMedia.takeIfVisible { linkInfo.isVideo || linkInfo.isAudio }
                ?.setImageResource(if (linkInfo.isVideo) R.drawable.ic_personaltab_activity_video_play else R.drawable.ic_personaltab_activity_audio_play)
        notifyInfoListener(linkInfo)
    }

    fun dismiss() {
        // This goes through the same path as tapping the delete button.
        ivDelete.performClick()
    }

    /**
     * A listener set after a link has resolved gets the current linkInfo at once. While loading,
     * or after a delete, it gets nothing until the next change.
     */
    fun setInfoListener(listener: (LinkInfo?) -> Unit) {
        this.infoListener = listener

        if (linkInfo != null) {
            notifyInfoListener(linkInfo)
        }
    }

    private fun notifyInfoListener(info: LinkInfo?) {
        infoListener?.invoke(info)
    }

    // The create-post view's name for setLoadingListener.
    fun setOnLinkStateListener(listener: (Boolean) -> Unit) = setLoadingListener(listener)
}
