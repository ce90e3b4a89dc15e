/*
 * Saves and reads per-video playback positions through a VideoDao. Writes go into a ReplaySubject
 * whose one subscription, made in init, runs dao inserts on the io scheduler in posting order, so
 * callers don't wait on the database. Reads run through RxUtil.io and yield 0 when no record
 * exists.
 */
package com.weltatix.jike.business.video.position

import com.weltatix.jike.core.util.RxUtil
import com.weltatix.jike.data.client.ability.VideoContent
import com.weltatix.jike.video.model.MediableRecord
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.ReplaySubject

class VideoHelper private constructor(private val dao: VideoDao) {

    private val subject = ReplaySubject.create<MediableRecord>()

    fun insert(videoPlayPosition: MediableRecord) = subject.onNext(videoPlayPosition)

    init {
        // Each posted position is handed to the dao on a scheduler thread
        subject.observeOn(Schedulers.io()).doOnNext {
            try {
                dao.insert(it)
            } catch (e: Exception) {
                // The failure is printed and swallowed so one bad write does not end the
                // subscription.
                e.printStackTrace()
            }
        }.subscribe()
    }

    fun getPosition(mediable: VideoContent) = RxUtil.io {
        dao.findRecord(mediable.type(), mediable.id())?.timestamp ?: 0L
    }

    companion object {
        private var instance: VideoHelper? = null
        fun getInstance(videoPlayPositionDao: VideoDao): VideoHelper {
            // The first dao passed wins; later calls return the cached instance and ignore their
            // argument.
            return instance ?: VideoHelper(videoPlayPositionDao).apply { instance = this }
        }
    }
}
