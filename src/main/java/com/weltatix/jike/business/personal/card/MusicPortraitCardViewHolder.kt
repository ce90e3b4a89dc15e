/*
 * Shows a profile card for a user's music list. It has a play/pause icon, one cover image per
 * track, and either the card text or the playing track's title. A click flips the local playing
 * flag. If this user's list is already the radio source, it peeks the media manager; otherwise it
 * posts a MediaSnapshot of the card's musics on the event bus and bumps the play count. playing is
 * recomputed from MediaManager and MediaStatistics on every bind and every MediaSession event.
 * Those events arrive only between startExposure and stopExposure, and both updateMusicText and
 * updatePlayIcon read playing, so it must be set before they run.
 */
package com.weltatix.jike.business.personal.card

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.children
import butterknife.BindView
import com.jakewharton.rxbinding2.view.clicks
import com.weltatix.jike.business.media.MediaManager
import com.weltatix.jike.business.media.MediaStatistics
import com.weltatix.jike.business.media.domain.MediaContext
import com.weltatix.jike.business.media.domain.MediaParam
import com.weltatix.jike.business.media.session.MediaSession
import com.weltatix.jike.business.media.session.MediaSnapshot
import com.weltatix.jike.core.scaffold.adapter.ItemList
import com.weltatix.jike.data.server.meta.Audio
import com.weltatix.jike.data.server.meta.personal.MusicPortraitCard
import com.weltatix.jike.glide.request.RgGlideRequests
import com.weltatix.jike.global.UserManager
import com.weltatix.jike.global.bus.EventBusHelper
import com.weltatix.jike.model.api.UserApi
import com.weltatix.jike.widget.feedback.ScaleTouchFeedback
import com.weltatix.jike.widget.feedback.TouchFeedback
import io.belvinor.android.sdk.attr.dip
import io.belvinor.android.sdk.core.view.setDrawableLeft
import io.belvinor.android.sdk.core.view.setRoundCorner
import io.belvinor.android.sdk.core.view.takeIfVisible
import io.belvinor.jellow.R
import org.greenrobot.eventbus.Subscribe

class MusicPortraitCardViewHolder(itemView: View, host: ItemList<*>) : BaseCardViewHolder<MusicPortraitCard>(itemView, host) {

    @BindView(R.id.lay_container)
    lateinit var layContainer: View
    @BindView(R.id.iv_music_play)
    lateinit var ivMusicPlay: ImageView
    @BindView(R.id.tv_music_content)
    lateinit var tvMusicContent: TextView
    @BindView(R.id.tv_play_count)
    lateinit var tvPlayCount: TextView
    @BindView(R.id.lay_pic_container)
    lateinit var layPicContainer: ViewGroup

    /**
     * Optimistic flag: flipped on click before playback responds, then overwritten by
     * refreshMediaState on the next bind or MediaSession event.
     */
    private var playing = false

    override fun shouldShowSubtitle(): Boolean {
        return false
    }

    override fun bindViews() {
        super.bindViews()
        TouchFeedback.attachTouchFeedback(itemView, ivMusicPlay, ScaleTouchFeedback())
        // Draws the icon for the initial false state before any data is bound.
        updatePlayIcon()
        // The subscription is made once per holder and reads data at click time, so a recycled
        // holder acts on whichever card is bound when tapped.
        itemView.clicks().subscribe { _ ->
            playing = !playing
            updatePlayIcon()
            // This user's music is already loaded: control the running playback instead of starting a new list
            if (isCurrentMedia() && MediaStatistics.isRadio) {
                MediaManager.getInstance().peek()
            } else {
                // With no user the click still toggles the icon and is tracked, but nothing is
                // posted or counted.
                data.user?.let {
                    val linkUrl = if (UserManager.getInstance().isCurrentUsername(it.username)) {
                        "jike://page.jk/user/me"
                    } else {
                        "jike://page.jk/user/${it.username}"
                    }
                    // Each music entry becomes one MediaContext, and the screen name paired with
                    // the link is the same value isCurrentMedia compares against
                    // MediaStatistics.clickSource.
                    val snapshot = MediaSnapshot(true, it.screenName() to linkUrl, data.musics.map { MediaContext(it.audio, MediaParam(it)) })
                    EventBusHelper.post(snapshot)
                    // The returned result is not observed.
                    UserApi.incrementMusicCardPlayCount(it.username).subscribe()
                }
            }
            trackClick("play_music")
        }

        layContainer.setRoundCorner(context2.dip(6f).toFloat())
        tvPlayCount.setDrawableLeft(R.drawable.ic_personal_page_music_card_play_count, context2.dip(10), context2.dip(1))
        // A TextView set to marquee only scrolls while selected.
        tvMusicContent.isSelected = true
    }

    private fun updatePlayIcon() {
        ivMusicPlay.setImageResource(if (playing) R.drawable.ic_personal_page_music_card_pause else R.drawable.ic_personal_page_music_card_play)
    }

    @SuppressLint("SetTextI18n")
    private fun updateMusicText(audio: Audio?, text: String?) {
        // Guards the data reads below, since refreshMediaState can run from a bus event as well as
        // from onBind.
        if (!hasData()) {
            return
        }

        // Example: while playing "Song" by "Band" the text reads "Song - Band" and the play count
        // is left out; when paused or with no audio the card's own text is shown.
        val showCurrent = playing && audio != null
        val content = if (showCurrent) {
            "${audio!!.title} - ${audio.author}"
        } else {
            text
        }
        tvMusicContent.text = content
        // The play count is only shown while no track title is displayed
        tvPlayCount.takeIfVisible {
            data.playCount.isNotEmpty() && !showCurrent
        }?.also {
            it.text = data.playCount
        }
    }

    override fun onBind(oldItem: MusicPortraitCard?, entity: MusicPortraitCard, position: Int) {
        super.onBind(oldItem, entity, position)
        // Children are matched to music entries by index: with three slots and two musics, the
        // third slot gets no image load. Children that are not ImageViews are skipped by the cast.
        layPicContainer.children.forEachIndexed { i, view ->
            val audio = entity.musics.getOrNull(i)?.linkInfo?.audio
            (view.takeIfVisible { audio != null } as? ImageView)
                    ?.also {
                        RgGlideRequests.with(it).load(audio!!.picUrl()).intoImageView(it)
                    }
        }
        // A recycled holder may still carry playing from a previous card, so it is recomputed for
        // the new entity.
        refreshMediaState()
    }

    @Subscribe
    fun onEvent(e: MediaSession) {
        refreshMediaState()
    }

    /**
     * playing ends true only when radio mode is on, the manager's current context is playing, and
     * this card's user is the click source; every other case leaves it false.
     */
    private fun refreshMediaState() {
        playing = false
        if (MediaStatistics.isRadio) {
            // A null media context counts as not playing.
            playing = (MediaManager.getInstance().mediaContext?.let { MediaManager.getInstance().isPlaying(it.param) } ?: false)
                    && isCurrentMedia()
        }
        val mediaContext = MediaManager.getInstance().mediaContext
        // The audio may belong to another card, but updateMusicText only shows it when playing is
        // true, which already required isCurrentMedia.
        updateMusicText(mediaContext?.audio, data?.content)
        updatePlayIcon()
    }

    /**
     * The match is by screen name only, so any card of the same user counts as current.
     */
    private fun isCurrentMedia(): Boolean {
        return data.user?.screenName() == MediaStatistics.clickSource
    }

    override fun startExposure() {
        super.startExposure()
        // Registered only while exposed, so holders that are off screen do not react to
        // MediaSession events.
        EventBusHelper.register(this)
    }

    override fun stopExposure() {
        super.stopExposure()
        EventBusHelper.unregister(this)
    }
}
