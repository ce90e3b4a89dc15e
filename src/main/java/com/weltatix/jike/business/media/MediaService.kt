/*
 * Plays one audio source at a time in a foreground service and talks to a bound client through
 * Messengers. Clients send ID_* messages to ServiceHandler, which records the sender's replyTo and
 * calls prepareSource, play, pause, stop, reportState, restart or a seek. Play state,
 * once-a-second progress, stop and completion go back through clientMessenger, so they reach only
 * the client that sent the latest message and are dropped once onUnbind clears it. isPrepared
 * gates start, stop and isPlaying: the prepared listener sets it, and reset, error or stop clear
 * it. currentBundle keeps the last source so play can prepare it again, and start intents and an
 * ACTION_MEDIA_STOP broadcast can also resume, pause or stop playback.
 */
package com.weltatix.jike.business.media

import android.app.NotificationManager
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.os.Messenger
import android.os.RemoteException
import android.util.Log
import androidx.core.app.NotificationCompat
import com.weltatix.jike.business.media.domain.MediaPlaybackProgress
import com.weltatix.jike.core.util.GlobalBroadcastUtil
import com.weltatix.jike.core.util.SystemUtil
import com.weltatix.jike.helper.NotificationHelper
import io.belvinor.android.sdk.attr.color
import io.belvinor.jellow.R
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.io.IOException
import java.util.concurrent.TimeUnit

class MediaService : Service() {

    /**
     * onDestroy clears the service reference inside this handler, so messages that arrive later
     * return early.
     */
    private val serviceHandler = ServiceHandler(this)
    private val messenger = Messenger(serviceHandler)
    private lateinit var player: MediaPlayer
    private var isPrepared = false
    private var clientMessenger: Messenger? = null
    private val progress = MediaPlaybackProgress()
    private var progressTimer: Disposable? = null
    /**
     * Data of the loaded source; non-null means a source is loaded, which onUnbind, reportState
     * and play rely on.
     */
    private var currentBundle: Bundle? = null

    /**
     * MediaPlayer throws IllegalStateException when queried in the wrong state, so the player is
     * only asked once it is prepared; if it throws anyway, isPrepared is cleared and the getter
     * returns false.
     */
    private val isPlaying: Boolean
        get() {
            Log.d(TAG, "isPlaying")
            var result = false
            try {
                if (isPrepared) {
                    result = player.isPlaying
                }
            } catch (e: IllegalStateException) {
                isPrepared = false
            }

            return result
        }

    /**
     * Any broadcast that matches ACTION_MEDIA_STOP stops playback, whatever the intent carries.
     */
    private val commandReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            stop()
        }
    }

    override fun onBind(intent: Intent): IBinder? {
        Log.d(TAG, "onBind")
        return messenger.binder
    }

    override fun onCreate() {
        super.onCreate()
        Log.d(TAG, "onCreate")
        initPlayer()
        GlobalBroadcastUtil.registerReceiver(this,
                commandReceiver,
                IntentFilter(ACTION_MEDIA_STOP))
        NotificationHelper.createChannel(this, "media")
        // The notification id depends on whether MediaManager reports the app in the foreground;
        // onDestroy cancels both ids.
        val id = if (MediaManager.isForeground) TICKER_MUSIC else TICKER_MUSIC_BACKGROUND
        startForeground(id, NotificationCompat.Builder(this, "media")
                .setColor(this.color(R.color.notification_small_icon))
                .setSmallIcon(R.drawable.ic_notification_ticker_music)
                .build())
    }

    override fun onUnbind(intent: Intent?): Boolean {
        Log.d(TAG, "onUnbind")
        clientMessenger = null
        // Returning true while a source is loaded asks the system to call onRebind when a client
        // binds again.
        return currentBundle != null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        handleCommand(intent)
        return super.onStartCommand(intent, flags, startId)
    }

    private fun handleCommand(intent: Intent?) {
        val command = intent ?: return
        // A missing extra reads as 0, which matches no command, so the intent is ignored.
        when (command.getIntExtra(COMMAND_EXTRA, 0)) {
            COMMAND_RESUME -> play()
            COMMAND_PAUSE -> pause(false)
        }
    }

    private fun initPlayer() {
        player = MediaPlayer()
        player.setAudioStreamType(AudioManager.STREAM_MUSIC)
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d(TAG, "onDestroy")
        // The handler's reference is cleared before the player is released, so a late message
        // cannot reach the released player.
        serviceHandler.setService(null)
        player.release()
        GlobalBroadcastUtil.unregisterReceiver(this, commandReceiver)
        (getSystemService(NOTIFICATION_SERVICE) as? NotificationManager)?.apply {
            cancel(TICKER_MUSIC_BACKGROUND)
            cancel(TICKER_MUSIC)
        }
        cancelProgressTimer()
        SystemUtil.killProcessDelayed(SystemUtil.getProcessPid(this, ":media"))
    }

    /**
     * audioLoss is passed through from pause so the client can tell that kind of pause apart;
     * every notify method does nothing without a client messenger and only logs a RemoteException.
     */
    private fun notifyPlay(isPlaying: Boolean, audioLoss: Boolean) {
        Log.d(TAG, "notifyPlay")
        clientMessenger?.apply {
            val msg = Message.obtain(null, ID_NOTIFY_PLAY)
            val data = Bundle().apply {
                putBoolean(BUNDLE_MEDIA_PLAYING, isPlaying)
                putBoolean(BUNDLE_AUDIO_LOSS, audioLoss)
            }
            msg.data = data
            try {
                send(msg)
            } catch (e: RemoteException) {
                Log.e(TAG, e.toString())
            }
        }
    }

    private fun notifyStop() {
        Log.d(TAG, "notifyStop")
        clientMessenger?.apply {
            val msg = Message.obtain(null, ID_NOTIFY_STOP)
            try {
                send(msg)
            } catch (e: RemoteException) {
                Log.e(TAG, e.toString())
            }
        }
    }

    private fun notifyComplete() {
        Log.d(TAG, "notifyComplete")
        clientMessenger?.apply {
            val msg = Message.obtain(null, ID_NOTIFY_COMPLETE)
            try {
                send(msg)
            } catch (e: RemoteException) {
                Log.e(TAG, e.toString())
            }
        }
    }

    // A handler to receive messages from clients
    private class ServiceHandler(service: MediaService) : Handler() {
        private var service: MediaService? = service

        fun setService(service: MediaService?) {
            this.service = service
        }

        override fun handleMessage(msg: Message) {
            val player = service ?: return
            // Each message replaces the reply target, so a message without replyTo leaves the
            // service with no client to notify.
            player.clientMessenger = msg.replyTo
            val data = msg.data
            when (msg.what) {
                ID_PLAY -> {
                    // A non-empty bundle is a new source to prepare; an empty one resumes the
                    // loaded source.
                    if (!data.isEmpty) {
                        player.prepareSource(data)
                    } else {
                        player.play()
                    }
                }
                ID_PAUSE -> player.pause(data.getBoolean(BUNDLE_AUDIO_LOSS))
                ID_STOP -> player.stop()
                ID_PEEK -> player.reportState()
                ID_RESTART -> player.restart()
                ID_SEEK -> {
                    // The fraction is scaled by the duration in milliseconds and capped one below
                    // it; with a duration of 200000, 0.5 seeks to 100000 and 1.0 to 199999, and
                    // the seek-complete listener then calls play.
                    val pos = Math.min(
                            data.getFloat(BUNDLE_SEEK_PROGRESS) * player.player.duration,
                            player.player.duration - 1f)
                    player.player.seekTo(pos.toInt())
                }
            }
        }

    }

    fun prepareSource(data: Bundle) {
        Log.d(TAG, "startPlayer")
        isPrepared = false
        try {
            // reset returns the player to its idle state so a new data source can be set;
            // isPrepared was cleared first because the old source is gone.
            player.reset()
            player.setDataSource(applicationContext,
                    Uri.parse(data.getString(BUNDLE_URL)),
                    data.getSerializable("headerMap") as Map<String, String>)
            // Stored only after setDataSource succeeds; on an IOException the previous bundle
            // stays and isPrepared stays false.
            currentBundle = data
            player.setOnPreparedListener {
                isPrepared = true
                play()
            }
            player.setOnCompletionListener {
                notifyComplete()
            }
            // Returning true marks the error as handled, so MediaPlayer does not go on to call the
            // completion listener.
            player.setOnErrorListener { _, what, extra ->
                Log.e(TAG, "error what $what, extra: $extra")
                isPrepared = false
                notifyStop()
                true
            }
            player.setOnInfoListener(MediaInfoListener)
            // Every completed seek starts playback, including restart's seek to 0 and client seeks
            // made while paused.
            player.setOnSeekCompleteListener {
                Log.d(TAG, "on seek complete at ${it.currentPosition}")
                play()
            }
            player.prepareAsync()
        } catch (e: IOException) {
            Log.e(TAG, e.toString())
        }

    }

    fun play() {
        Log.d(TAG, "startPlayer")
        // Any running ticker is cancelled first, so at most one progress timer exists.
        cancelProgressTimer()
        if (isPrepared) {
            player.start()
            notifyPlay(true, false)
            // Ticks on the main thread every second; while not playing a tick only logs, and the
            // timer runs until pause, stop, onDestroy or the next play cancels it.
            progressTimer = Observable.interval(1, TimeUnit.SECONDS, AndroidSchedulers.mainThread()).doOnNext {
                if (isPlaying) {
                    progress.position = player.currentPosition.toLong()
                    progress.duration = player.duration.toLong()
                    clientMessenger?.apply {
                        val msg = Message.obtain(null, ID_NOTIFY_PROGRESS)
                        val data = Bundle().apply {
                            putParcelable(BUNDLE_MEDIA_PROGRESS, progress)
                        }
                        msg.data = data
                        Log.d(TAG, "onProgress:${progress.progress} duration:${progress.duration}")
                        try {
                            send(msg)
                        } catch (e: RemoteException) {
                            Log.e(TAG, e.toString())
                        }
                    }
                } else {
                    Log.w(TAG, "Schedule need shut down")
                }
            }.subscribe()
        } else {
            // When not prepared, the loaded source is prepared again and its prepared listener
            // calls play; with no source, nothing happens.
            currentBundle?.apply {
                prepareSource(this)
            }
        }
    }

    fun pause(audioLoss: Boolean) {
        Log.d(TAG, "pausePlayer")
        if (isPlaying) {
            player.pause()
            notifyPlay(false, audioLoss)
        } else {
            Log.w(TAG, "player is not playing, invalid operation")
        }
        // The timer is cancelled even when the player was not playing.
        cancelProgressTimer()
    }

    fun stop() {
        Log.d(TAG, "stopPlayer")
        // Clearing the bundle means a later resume has nothing to prepare and reportState reports
        // stopped.
        currentBundle = null
        if (isPrepared) {
            player.stop()
            isPrepared = false
            notifyStop()
        }
        cancelProgressTimer()
    }

    fun reportState() {
        Log.d(TAG, "peek")
        // A null bundle reports stopped; otherwise the current playing state is reported.
        if (currentBundle == null) {
            notifyStop()
        } else {
            notifyPlay(isPlaying, false)
        }
    }

    fun restart() {
        Log.d(TAG, "restart")
        player.seekTo(0)
    }

    private fun cancelProgressTimer() {
        progressTimer?.dispose()
        progressTimer = null
    }

    private object MediaInfoListener : MediaPlayer.OnInfoListener {
        override fun onInfo(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
            Log.i(TAG, "info what $what, extra: $extra")
            // Returning false tells MediaPlayer the info was not handled.
            return false
        }
    }

    companion object {
        private const val TAG = "JMedia"
        private const val ACTION_MEDIA_STOP = "com.weltatix.jike.action.MEDIA_STOP"

        private const val TICKER_MUSIC = 2001
        private const val TICKER_MUSIC_BACKGROUND = 2002

        private const val COMMAND_EXTRA = "commandExtra"
        private const val COMMAND_RESUME = 101
        private const val COMMAND_PAUSE = 102

        // messages from clients
        private const val ID_PLAY = 101
        private const val ID_PAUSE = 102
        private const val ID_STOP = 103
        private const val ID_PEEK = 104
        private const val ID_RESTART = 105
        private const val ID_SEEK = 106

        // messages to clients
        private const val ID_NOTIFY_PLAY = 201
        private const val ID_NOTIFY_PROGRESS = 202
        private const val ID_NOTIFY_STOP = 203
        private const val ID_NOTIFY_COMPLETE = 204

        private const val BUNDLE_URL = "url"
        private const val BUNDLE_MEDIA_PLAYING = "mediaPlaying"
        private const val BUNDLE_AUDIO_LOSS = "audioLoss"
        private const val BUNDLE_SEEK_PROGRESS = "seekProgress"
        private const val BUNDLE_MEDIA_PROGRESS = "mediaProgress"
    }
}
