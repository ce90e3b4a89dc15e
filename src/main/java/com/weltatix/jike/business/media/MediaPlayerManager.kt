/*
 * Drives audio playback by binding to MediaService and exchanging numbered Messenger messages with
 * it; play resolves the media through MediaApi and passes the resulting URL and headers to the
 * service. Commands issued before the binding completes are queued in pendingActions and run in
 * order once onServiceConnected has created both messengers. Replies from the service arrive on a
 * main-thread handler that updates isPlaying, posts MediaSession events, updates the notification,
 * notifies listeners and requests or abandons audio focus. isBound and isDetached together gate
 * play: requests are dropped while a bind is in progress or within 1500 ms after an unbind.
 */
package com.weltatix.jike.business.media

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.media.AudioManager
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.os.RemoteException
import com.weltatix.jike.business.media.domain.MediaContext
import com.weltatix.jike.business.media.domain.MediaPlaybackProgress
import com.weltatix.jike.business.media.domain.MediaProcessionResponse
import com.weltatix.jike.business.media.session.MediaSession
import com.weltatix.jike.business.media.ui.MediaNotification
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.contract.Focusable
import com.weltatix.jike.core.log.Logger
import com.weltatix.jike.core.toast.Toaster
import com.weltatix.jike.core.util.GlobalBroadcastUtil
import com.weltatix.jike.data.client.ability.TopicTyped
import com.weltatix.jike.global.bus.EventBusHelper
import com.weltatix.jike.model.api.MediaApi
import io.belvinor.jellow.R
import io.reactivex.disposables.Disposable
import java.io.Serializable

class MediaPlayerManager : PlayerControl {
    companion object {
        private const val PARAM_URL = "url"
        private const val PARAM_HEADER = "headerMap"
        private const val PARAM_AUDIO_LOSS = "audioLoss"
        private const val PARAM_PROGRESS = "mediaProgress"
        private const val PARAM_SEEK_PROGRESS = "seekProgress"
    }

    /**
     * The loaded media: set by play, reloaded from storeService when the service connects, and
     * cleared by stopAndRelease.
     */
    override var mediaContext: MediaContext? = null
        private set

    override fun play(mediaContext: MediaContext) {
        // Accepted only when isDetached is true, meaning no bind is pending and no unbind happened
        // in the last 1500 ms; otherwise the request is not played.
        if (isDetached) {
            Logger.withTag("JMedia").info("")
            // Playing the context that is already current while bound toggles it through peek
            // rather than refetching the media.
            if (mediaContext == this.mediaContext && isBound) { // handle click duplicate media
                peek()
            } else {
                // Tells observers the previous media stopped before it is replaced; like every
                // cast in this class, this assumes param is a TopicTyped.
                this.mediaContext?.let { mc ->
                    val topic = mc.param as TopicTyped
                    EventBusHelper.post(MediaSession(topic, MediaSession.PlayState.Stopped))
                }
                this.mediaContext = mediaContext
                // Saved so that onServiceConnected can restore the context when the binding is
                // established.
                ServiceHub.storeService.put("mediaContext", mediaContext)
                mediaView = MediaNotification(ServiceHub.application, mediaContext.audio)
                // restart binds the service, so the following block is normally queued and runs
                // from onServiceConnected.
                restart()
                runWhenBound {
                    // Disposing the earlier subscription keeps a slow response for a previous
                    // media from sending its URL after a newer play.
                    disposable?.dispose()
                    // On success the resolved URL and headers go to the service as code 101; on
                    // failure subscribers get an Error session and a toast, and the context stays
                    // set.
                    disposable = MediaApi.processMedia(mediaContext.param).subscribe({ m: MediaProcessionResponse ->
                        sendProcessionResponse(101, m)
                    }, { _: Throwable? ->
                        val topic = mediaContext.param as TopicTyped
                        EventBusHelper.post(MediaSession(topic, MediaSession.PlayState.Error))
                        Toaster.showRes(R.string.can_not_play_music)
                    })
                }
            }
            // Registered once per playback; stopAndRelease unregisters it and clears the field, so
            // the next play registers it again.
            if (noisyReceiver == null) {
                val receiver = object : AudioNoisyReceiver() {
                    override fun onAudioNoisy() {
                        this@MediaPlayerManager.pause(false)
                    }
                }
                GlobalBroadcastUtil.registerReceiver(ServiceHub.application, receiver, IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY))
                noisyReceiver = receiver
            }
        } else if (this.mediaContext == null) {
            val topic = mediaContext.param as TopicTyped
            EventBusHelper.post(MediaSession(topic, MediaSession.PlayState.Stopped))
        }
    }

    override fun pause(audioLoss: Boolean) {
        Logger.withTag("JMedia").info("")
        // The audio-loss flag travels with code 102; updateFocusAndNotify keeps the focus listener
        // when a reply carries this flag as true.
        runWhenBound {
            val data = Bundle()
            data.putBoolean(PARAM_AUDIO_LOSS, audioLoss)
            sendMessage(102, data)
        }
    }

    /**
     * Last state reported by the service in a 201 reply; replies 203 and 204 reset it to false.
     */
    private var isPlaying = false
        set(value) {
            field = value
        }

    /**
     * Decides what a 204 reply does: in card mode code 105 is sent back to the service, otherwise
     * listeners get onStop.
     */
    override var cardMode = false
    private var serviceMessenger: Messenger? = null
    private var clientMessenger: Messenger? = null
    private var isBound = false
    private var mediaView: MediaNotification? = null
    private var noisyReceiver: BroadcastReceiver? = null
    /**
     * Non-null while playback holds audio focus or waits to regain it; abandonAudioFocus drops it.
     */
    private var audioFocusListener: Focusable.FocusListener? = null
    /**
     * Set when focus is lost, so the next playing report registers the focus listener again
     * instead of returning early.
     */
    private var ignoreFocusChange = false
    private var disposable: Disposable? = null
    /**
     * false while the service is being bound or shortly after it was unbound
     */
    private var isDetached = true
    /**
     * Commands issued while unbound; they run in insertion order and are cleared once the service
     * connects.
     */
    private val pendingActions = ArrayList<() -> Unit>()

    /**
     * Toggles playback: it pauses if the loaded media is playing and otherwise asks the service to
     * play; it does nothing when no context is loaded.
     */
    override fun peek() {
        Logger.withTag("JMedia").info("")
        mediaContext?.param?.let {
            if (isPlaying(it as TopicTyped)) {
                pause(false)
            } else {
                sendPlayCommand()
            }
        }
    }

    private fun sendPlayCommand() {
        Logger.withTag("JMedia").info("")
        runWhenBound {
            sendMessage(101)
        }
    }

    /**
     * Example: calling play and then pause before binding completes queues both, and they run in
     * that order right after the messengers exist.
     */
    private fun runWhenBound(action: () -> Unit) {
        if (isBound) action()
        else pendingActions.add(action)
    }

    /**
     * True only when the service is bound, the topic equals the loaded param, and the last 201
     * reply said playing; with nothing loaded the answer is false.
     */
    override fun isPlaying(mediable: TopicTyped): Boolean {
        return mediaContext?.let {
            isBound && mediable == it.param && isPlaying
        } ?: false
    }

    /**
     * True when the topic is the loaded media, playing or not.
     */
    override fun isCurrent(topic: TopicTyped): Boolean = mediaContext?.param == topic

    override fun stop() {
        Logger.withTag("JMedia").info("")
        runWhenBound {
            sendMessage(103)
        }
    }

    /**
     * Notified on the main thread from the reply handler; addListener keeps at most one entry per
     * listener.
     */
    private val listeners = ArrayList<MediaListener>()

    override fun addListener(listener: MediaListener) {
        Logger.withTag("JMedia").info("")
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    override fun removeListener(listener: MediaListener) {
        Logger.withTag("JMedia").info("")
        listeners.remove(listener)
    }

    private val serviceConnection = object : ServiceConnection {

        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            Logger.withTag("JMedia").info("")
            // Restores the context saved by play; it may be null after stopAndRelease removed it.
            mediaContext = ServiceHub.storeService.get("mediaContext", MediaContext::class.java)
            // Binding has finished, so play accepts requests again.
            isDetached = true
            isBound = true
            serviceMessenger = Messenger(service)
            // The handler runs on the main looper, so every listener callback and state change
            // happens on the UI thread; it goes out as replyTo on each outgoing message.
            clientMessenger = Messenger(object : Handler(Looper.getMainLooper()) {

                override fun handleMessage(msg: Message) {
                    when (msg.what) {
                        201 -> {
                            this@MediaPlayerManager.isPlaying = msg.data.getBoolean("mediaPlaying", false)
                            updateFocusAndNotify(this@MediaPlayerManager.isPlaying, msg.data.getBoolean(PARAM_AUDIO_LOSS, false))
                        }
                        202 -> {
                            mediaContext?.let { mc ->
                                val data = msg.data
                                data.classLoader = javaClass.classLoader // needed to unparcel the progress
                                // A missing progress becomes a default MediaPlaybackProgress, so
                                // listeners always get a non-null value; nothing is forwarded when
                                // no context is loaded.
                                val progress = data.getParcelable<MediaPlaybackProgress>(PARAM_PROGRESS) ?: MediaPlaybackProgress()
                                listeners.forEach {
                                    it.onProgress(mc, progress)
                                }
                            }
                        }
                        203 -> {
                            this@MediaPlayerManager.isPlaying = false
                            // Code 203 tears everything down, including the binding and the
                            // service itself.
                            stopAndRelease()
                        }
                        204 -> {
                            this@MediaPlayerManager.isPlaying = false
                            onSeekOrTogglePlay()
                        }
                    }
                }
            })
            // Runs only after both messengers are assigned; earlier, sendMessage would find
            // serviceMessenger null and the command would be lost silently.
            pendingActions.forEach { it() }
            pendingActions.clear()
        }

        override fun onServiceDisconnected(name: ComponentName) {
            Logger.withTag("JMedia").info("")
            // Called when the connection is lost rather than on unbindService; play keeps
            // accepting requests because isDetached is set to true.
            isDetached = true
            clearMessenger()
        }
    }

    /**
     * Does nothing once isBound is false, so unbind and disconnect can both call it.
     */
    private fun clearMessenger() {
        Logger.withTag("JMedia").info("")
        if (isBound) {
            isBound = false
            clientMessenger = null
            serviceMessenger = null
        }
    }

    private fun updateFocusAndNotify(isPlaying: Boolean, audioLoss: Boolean) {
        Logger.withTag("JMedia").info("isPlaying %s audioLoss %s", isPlaying, audioLoss)
        // Observers hear about the new state first, then the notification is updated, and focus is
        // handled last.
        mediaContext?.let { mc ->
            val topic = mc.param as TopicTyped
            val state = if (isPlaying) MediaSession.PlayState.Playing else MediaSession.PlayState.Paused
            EventBusHelper.post(MediaSession(topic, state))
            listeners.forEach {
                it.onPlayStateChanged(mc, isPlaying)
            }
        }
        mediaView?.showNotification(isPlaying)
        // When playing, the first report creates and registers the focus listener; later reports
        // register it again only after a focus loss set ignoreFocusChange, and otherwise return
        // here. When not playing, focus is abandoned unless audioLoss is true, so the listener
        // stays and can resume play when focus returns.
        if (isPlaying) {
            if (audioFocusListener == null) {
                audioFocusListener = object : Focusable.FocusListener {
                    override fun onFocusChanged(hasFocus: Boolean) {
                        Logger.withTag("JMedia").info("audio focus command: $hasFocus")
                        // Example: a focus loss sets the flag and sends 102 with audioLoss true; a
                        // later gain clears the flag and sends 101.
                        ignoreFocusChange = !hasFocus
                        if (hasFocus) {
                            sendPlayCommand()
                        } else {
                            pause(true)
                        }
                    }
                }
            } else {
                if (ignoreFocusChange) {
                    ignoreFocusChange = false
                } else {
                    return
                }
            }
            Logger.withTag("JMedia").info("request audio focus")
            audioFocusListener?.let(ServiceHub.audioService::addFocusListener)
        } else if (!audioLoss) {
            abandonAudioFocus()
        }
    }

    private fun abandonAudioFocus() {
        audioFocusListener?.let {
            Logger.withTag("JMedia").info("abandon audio focus")
            ServiceHub.audioService.removeFocusListener(it)
            audioFocusListener = null
        }
    }

    /**
     * Posts Stopped and onMediaChanged while the context is still set, then unbinds before
     * stopping the service and clears every per-playback resource, so the next play starts fresh.
     */
    private fun stopAndRelease() {
        Logger.withTag("JMedia").info("")
        mediaContext?.let { mc ->
            val topic = mc.param as TopicTyped
            EventBusHelper.post(MediaSession(topic, MediaSession.PlayState.Stopped))
            listeners.forEach { it.onMediaChanged(mc) }
        }
        unbindMediaService()
        with(ServiceHub.application) {
            val intent = Intent(this, MediaService::class.java)
            stopService(intent)
        }
        mediaView?.cancelNotification()
        mediaView = null
        mediaContext = null
        ServiceHub.storeService.remove("mediaContext")
        noisyReceiver?.let {
            GlobalBroadcastUtil.unregisterReceiver(ServiceHub.application, it)
        }
        noisyReceiver = null
        abandonAudioFocus()
    }

    private fun onSeekOrTogglePlay() {
        Logger.withTag("JMedia").info("")
        // In card mode the reply is answered with code 105 through the usual bound queue;
        // otherwise each listener gets onStop.
        if (cardMode) {
            runWhenBound {
                sendMessage(105)
            }
        } else {
            listeners.forEach { it.onStop() }
        }
    }

    /**
     * The progress is stored as a Float under seekProgress and sent as code 106; this class does
     * not check its range.
     */
    override fun seekTo(progress: Float) {
        runWhenBound {
            val data = Bundle()
            data.putFloat(PARAM_SEEK_PROGRESS, progress)
            sendMessage(106, data)
        }
    }

    /**
     * The header map is stored as a Serializable and may be null; replyTo lets the service answer
     * on this client's handler. A RemoteException is only logged, and nothing is sent when
     * serviceMessenger is null.
     */
    private fun sendProcessionResponse(type: Int, data: MediaProcessionResponse) {
        try {
            val b = Bundle()
            b.putString(PARAM_URL, data.url)
            b.putSerializable(PARAM_HEADER, data.headerMap as Serializable?)
            val msg = Message.obtain(null, type)
            msg.data = b
            msg.replyTo = clientMessenger
            serviceMessenger?.send(msg)
        } catch (e: RemoteException) {
            Logger.error(e)
        }
    }

    /**
     * Same envelope as sendProcessionResponse with an optional bundle; callers wrap it in
     * runWhenBound, so serviceMessenger is normally set when it runs.
     */
    private fun sendMessage(type: Int, data: Bundle = Bundle()) {
        try {
            val msg = Message.obtain(null, type)
            msg.data = data
            msg.replyTo = clientMessenger
            serviceMessenger?.send(msg)
        } catch (e: RemoteException) {
            Logger.error(e)
        }
    }

    /**
     * Clears the messengers itself, because onServiceDisconnected is not called for an unbind that
     * the client starts.
     */
    fun unbindMediaService() {
        Logger.withTag("JMedia").info("")
        if (isBound) {
            // With isDetached false, play ignores requests for the next 1500 ms, so a click right
            // after a stop does not bind the service again.
            isDetached = false
            clearMessenger()
            ServiceHub.application.unbindService(serviceConnection)

            // restore the detached flag after a delay
            ServiceHub.handlerService.postDelayed({
                isDetached = true
            }, 1500)
        }
    }

    /**
     * Marks a bind as in progress only when not yet bound; BIND_AUTO_CREATE creates MediaService
     * if it is not running, and onServiceConnected completes the setup.
     */
    override fun restart() {
        Logger.withTag("JMedia").info("")
        if (!isBound) {
            isDetached = false
        }
        with(ServiceHub.application) {
            val intentGo = Intent(this, MediaService::class.java)
            bindService(intentGo, serviceConnection, Context.BIND_AUTO_CREATE)
        }
    }
}
