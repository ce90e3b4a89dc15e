/*
 * Shows a message's audio attachment as a gray card with rounded corners, holding a play area next
 * to a title and artist text block. The constructor inflates the layout and binds the child views.
 * It uses ButterKnife at runtime and findViewById in the layout editor. bindMessage fills the play
 * area and texts from the message's audio and makes a tap on the card open the message link.
 * onMeasure then re-measures the play area as a square whose side is the height of the text block.
 */
package com.weltatix.jike.view.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import butterknife.BindView
import butterknife.ButterKnife
import com.jakewharton.rxbinding2.view.RxView
import com.weltatix.jike.business.media.domain.MediaParam
import com.weltatix.jike.core.function.VoidCallback
import com.weltatix.jike.data.server.meta.type.message.Message
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.widget.view.ViewDecorator
import io.belvinor.android.sdk.attr.dip
import io.belvinor.android.sdk.core.view.takeIfVisible
import io.belvinor.jellow.R

class MediaAreaLayout @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : GradualRelativeLayout(context, attrs, defStyleAttr) {

    @BindView(R.id.tv_media_title)
    internal lateinit var tvTitle: TextView
    @BindView(R.id.tv_media_artist)
    internal lateinit var tvArtist: TextView
    @BindView(R.id.lay_music_play)
    internal lateinit var layMediaPlay: MediaPlayLayout
    @BindView(R.id.lay_text)
    internal lateinit var layText: View

    init {
        // Inflating into this view makes the bound ids children of it, so this must run before any
        // view lookup or ButterKnife binding below.
        View.inflate(context, R.layout.layout_media_area, this)
        if (isInEditMode) {
            tvTitle = findViewById(R.id.tv_media_title)
            tvArtist = findViewById(R.id.tv_media_artist)
            layMediaPlay = findViewById(R.id.lay_music_play)
        } else {
            ButterKnife.bind(this)
        }

        // The clip radius is converted from 6dp to pixels, while the decorator's fill gets the raw
        // value 6f.
        cornerRadius = context.dip(6f).toFloat()
        ViewDecorator.newCornerFill(R.color.jike_card_gray)
                .setRadius(6f)
                .bind(this)
    }

    /**
     * Passes the callback straight to the play area, so layMediaPlay must already be bound.
     */
    fun setAction(function: () -> Any) {
        layMediaPlay.setAction(function)
    }

    /**
     * Each long press on the whole card invokes the callback; the subscription is not stored, so
     * it lasts as long as the view emits.
     */
    fun setMediaCardListener(action: VoidCallback) {
        RxView.longClicks(this)
                .doOnNext { action.call() }
                .subscribe()
    }

    fun bindMessage(message: Message) {
        // The let block runs only when takeIfVisible returns non-null, with the audio-present
        // check as its predicate; the audio!! below relies on that check.
        takeIfVisible { message.audio != null }?.let { v ->
            val audio = message.audio!!
            v.layMediaPlay.bindMedia(audio, MediaParam(message))
            v.tvTitle.text = audio.title
            v.tvArtist.text = audio.author
            // A tap anywhere on the card, the play area included unless it consumes the tap, opens
            // the message link.
            RxView.clicks(this)
                    .subscribe { Navigator.openMessageLink(v, message) }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Stretch the play area into a square matching the text block's height
        val expectHeight = layText.measuredHeight
        // Example: text block 120px tall and play-area minimumWidth 80 gives 120x120 for the play
        // area, with the text re-measured at its width and 120 tall. At or below the minimum
        // width, super's sizes stay.
        if (expectHeight > layMediaPlay.minimumWidth) {
            // Skips the second measure pass when the play area already has the target width.
            if (layMediaPlay.measuredWidth != expectHeight) {
                layMediaPlay.measure(
                        View.MeasureSpec.makeMeasureSpec(expectHeight, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(expectHeight, View.MeasureSpec.EXACTLY))
                layText.measure(
                        View.MeasureSpec.makeMeasureSpec(layText.measuredWidth, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(expectHeight, View.MeasureSpec.EXACTLY))
            }
        }
    }
}
