/*
 * This class holds the size math and the container copying. computeScale picks a factor for the
 * target size. encodeHardware, encodeSoftware and removeAudio all end in copyTracks, which selects
 * tracks from a MediaExtractor, registers them with a MediaMuxer and copies every sample
 * unchanged. Nothing is re-encoded here.
 */
package com.weltatix.jike.video.compress

import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMuxer
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.nio.ByteBuffer

/**
 * The container side of compression: sizes, and MP4 files written from the tracks of another
 * (MediaExtractor -> MediaMuxer, samples copied as they are).
 */
class CompressEngine private constructor() {

    /**
     * The factor that fits [size] inside [max] (the short side in the short side, the long side in
     * the long side, so portrait and landscape are treated alike); 1 when it fits already.
     */
    fun computeScale(size: Pair<Int, Int>, max: Pair<Int, Int>): Float {
        val srcShort = minOf(size.first, size.second)
        val srcLong = maxOf(size.first, size.second)
        // A zero or negative side leaves the size as it is rather than dividing by zero.
        if (srcShort <= 0) {
            return 1F
        }
        val maxShort = minOf(max.first, max.second)
        val maxLong = maxOf(max.first, max.second)
        // Example: 1920x1080 into 1280x720 gives min(1, 720/1080, 1280/1920) = 0.667. 1000x3000
        // into 720x1280 gives min(1, 0.72, 0.427) = 0.427, so the long side decides.
        return minOf(1F, maxShort.toFloat() / srcShort, maxLong.toFloat() / srcLong)
    }

    /** Writes the hardware encoder's result ([cachePath]) to [outputPath]. */
    fun encodeHardware(cachePath: String, outputPath: String) {
        copyTracks(cachePath, outputPath, true)
    }

    /**
     * The path taken when the hardware encoder could not run: the platform ships no software
     * H.264 encoder, so the streams the cache holds (the input's, as they were) are kept.
     */
    fun encodeSoftware(cachePath: String, outputPath: String) {
        // This does the same copy as encodeHardware, audio included.
        copyTracks(cachePath, outputPath, true)
    }

    /** Writes [inputPath] without its audio to [outputPath]; emits [outputPath]. */
    fun removeAudio(inputPath: String, outputPath: String): Observable<String> {
        // fromCallable on the io scheduler defers the copy until subscription and turns any
        // exception into onError.
        return Observable.fromCallable {
            copyTracks(inputPath, outputPath, false)
            outputPath
        }.subscribeOn(Schedulers.io())
    }

    /** Copies the video track (and the audio track when [withAudio]) of [inputPath] to [outputPath]. */
    internal fun copyTracks(inputPath: String, outputPath: String, withAudio: Boolean) {
        val extractor = MediaExtractor()
        val muxer = MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
        try {
            extractor.setDataSource(inputPath)
            // This maps each extractor track index to its muxer track index, so samples reach the
            // right output track.
            val tracks = HashMap<Int, Int>()
            // The buffer starts at 1 MiB (1 shl 20) and grows to the largest KEY_MAX_INPUT_SIZE of
            // a selected track, so one buffer holds any sample.
            var bufferSize = 1 shl 20
            for (i in 0 until extractor.trackCount) {
                val format = extractor.getTrackFormat(i)
                val mime = format.getString(MediaFormat.KEY_MIME) ?: continue
                if (mime.startsWith("video/") || (withAudio && mime.startsWith("audio/"))) {
                    extractor.selectTrack(i)
                    tracks[i] = muxer.addTrack(format)
                    if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                        bufferSize = maxOf(bufferSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE))
                    }
                    if (mime.startsWith("video/") && format.containsKey(MediaFormat.KEY_ROTATION)) {
                        // Rotation has to be set before start(), and it is taken from the video
                        // track's KEY_ROTATION.
                        muxer.setOrientationHint(format.getInteger(MediaFormat.KEY_ROTATION))
                    }
                }
            }
            if (tracks.isEmpty()) {
                // Without a video track, or an audio track when audio is kept, nothing could be
                // written, so the copy fails early.
                throw IllegalArgumentException("No track to copy in $inputPath")
            }
            muxer.start()
            val buffer = ByteBuffer.allocate(bufferSize)
            val info = MediaCodec.BufferInfo()
            while (true) {
                val size = extractor.readSampleData(buffer, 0)
                if (size < 0) {
                    break
                }
                val outTrack = tracks[extractor.sampleTrackIndex]
                if (outTrack != null) {
                    // SAMPLE_FLAG_SYNC is carried over as BUFFER_FLAG_KEY_FRAME, so the output
                    // keeps its key frames marked.
                    val keyFrame = extractor.sampleFlags and MediaExtractor.SAMPLE_FLAG_SYNC != 0
                    info.set(0, size, extractor.sampleTime, if (keyFrame) MediaCodec.BUFFER_FLAG_KEY_FRAME else 0)
                    muxer.writeSampleData(outTrack, buffer, info)
                }
                extractor.advance()
            }
            muxer.stop()
        } finally {
            // Both are released whether the copy finished or threw inside the try.
            extractor.release()
            muxer.release()
        }
    }

    companion object {
        @JvmStatic
        val instance = CompressEngine()
    }
}
