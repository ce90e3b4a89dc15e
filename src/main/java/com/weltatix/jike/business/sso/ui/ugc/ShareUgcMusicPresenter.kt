/*
 * Shows the audio block of a share card. It makes the music layout visible and, when the message
 * has an audio object, loads its thumbnail twice: once with rounded corners for the main cover and
 * once circle-cropped for the small cover. It then sets the title and author, draws a shadow over
 * the cover mask, and sizes the line under the title after layout.
 */
package com.weltatix.jike.business.sso.ui.ugc

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import butterknife.BindView

import com.weltatix.jike.data.server.meta.type.message.UgcMessage
import com.weltatix.jike.glide.request.RgGlideRequests
import com.weltatix.jike.ui.activity.RgGenericActivity
import com.weltatix.jike.widget.transform.CircleCropTransform
import com.weltatix.jike.widget.transform.RoundedCornerTransform
import com.weltatix.jike.widget.view.ViewDecorator

import io.belvinor.android.sdk.attr.dip
import io.belvinor.jellow.R

class ShareUgcMusicPresenter(activity: RgGenericActivity<*>) : UgcSharePresenter(activity) {

    @BindView(R.id.lay_music)
    lateinit var layMusic: View

    @BindView(R.id.lay_music_disk)
    lateinit var layMusicDisk: View

    @BindView(R.id.iv_music_cover)
    lateinit var ivMusicCover: ImageView

    @BindView(R.id.iv_music_cover_mask)
    lateinit var ivMusicCoverMask: View

    @BindView(R.id.iv_music_micro_cover)
    lateinit var ivMusicMicroCover: ImageView

    @BindView(R.id.tv_music_title)
    lateinit var tvMusicTitle: TextView

    @BindView(R.id.tv_music_author)
    lateinit var tvMusicAuthor: TextView

    @BindView(R.id.music_line)
    lateinit var musicLine: View

    /**
     * These getters expose the title and line views that the deferred sizing in bind reads.
     */
    val musicTitleView: TextView
        get() = tvMusicTitle

    val musicLineView: View
        get() = musicLine

    override fun bind(ugcMessage: UgcMessage) {
        // The block becomes visible even when audio is null, in which case its views stay
        // unfilled.
        layMusic.visibility = View.VISIBLE

        ugcMessage.audio?.let { audio ->
            val url = audio.thumbnailPicUrl()
            val context = activity
            // 3 dp is converted to pixels for the Glide corner radius, while the mask shadow below
            // takes 3f directly as its own corner radius.
            val round = layMusic.context.dip(3f).toFloat()
            RgGlideRequests.with(context)
                    .load(url)
                    .transform(RoundedCornerTransform(context, round))
                    .into(ivMusicCover)

            context.let {
                RgGlideRequests.with(it)
                        .load(url)
                        .transform(CircleCropTransform(it, 0))
                        .into(ivMusicMicroCover)
            }

            ViewDecorator.newShadow().setCornerRadius(3f).setAlpha(.6f).bind(ivMusicCoverMask)

            tvMusicTitle.text = audio.title
            tvMusicAuthor.text = audio.author

            // Posting defers the read until after layout, when the title's width is measured; a
            // title laid out at 420 px gives a 420 px line, whereas reading the width immediately
            // would usually give 0.
            tvMusicTitle.post {
                musicLineView.layoutParams.width = musicTitleView.width
                musicLineView.requestLayout()
            }
        }
    }
}
