/*
 * Re-encodes a file's video to H.264 at a task's size and bitrate, or copies its streams unchanged
 * when the hardware codecs can't be set up. compress builds the chain from extractor to decoder to
 * the encoder's input surface. transcode then drives that chain in one loop: it feeds the decoder,
 * renders each decoded frame into the surface and writes the encoder's output into an MPEG-4
 * muxer, then copies the audio samples as they are. compress owns the extractor, the codecs and
 * the surface and releases them on every path, while transcode owns its own audio extractor and
 * muxer.
 */
package com.weltatix.jike.video.compress

import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMuxer
import android.view.Surface
import com.weltatix.jike.core.log.Logger
import java.nio.ByteBuffer

/**
 * The hardware path of compression: the platform's decoder renders the input's video onto the
 * input surface of its H.264 encoder (MediaCodec), which encodes it at the task's size and
 * bitrate; the result, with the input's audio copied as it is, goes to the task's cache file.
 */
class VideoCompressor private constructor() {

    /**
     * @return true when the codecs took the task (a failure or cancel on the way then shows in
     * [CompressTask.isStopped]); false when they could not be set up: the cache then holds the
     * input's streams unchanged, for the software path.
     */
    fun compress(task: CompressTask): Boolean {
        // The codecs and the surface start as null so the catch below can release whichever of
        // them were made before a failure.
        val extractor = MediaExtractor()
        var decoder: MediaCodec? = null
        var encoder: MediaCodec? = null
        var surface: Surface? = null
        var rotation = 0
        try {
            extractor.setDataSource(task.inputPath)
            // The first track whose MIME type starts with "video/" is picked; a file without one
            // throws, which ends in the copy fallback.
            val videoTrack = (0 until extractor.trackCount).firstOrNull {
                extractor.getTrackFormat(it).getString(MediaFormat.KEY_MIME)?.startsWith("video/") == true
            } ?: throw IllegalArgumentException("No video track in ${task.inputPath}")
            extractor.selectTrack(videoTrack)
            val inputFormat = extractor.getTrackFormat(videoTrack)
            // A missing rotation counts as 0 and a missing frame rate as 30; the frame rate sets
            // both the task's bitrate and the encoder's own rate.
            rotation = if (inputFormat.containsKey(MediaFormat.KEY_ROTATION)) inputFormat.getInteger(MediaFormat.KEY_ROTATION) else 0
            val frameRate = if (inputFormat.containsKey(MediaFormat.KEY_FRAME_RATE)) inputFormat.getInteger(MediaFormat.KEY_FRAME_RATE) else 30
            // The task's size is the shown one; a rotated stream is encoded unrotated and the
            // rotation is kept as the file's orientation hint.
            val sideways = rotation == 90 || rotation == 270
            // Example: a task of 720×1280 for a stream rotated by 90 gets an encoder of 1280×720,
            // the stream's own orientation.
            val format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC,
                    if (sideways) task.height else task.width, if (sideways) task.width else task.height)
            // Surface input means the encoder takes its frames from the surface made below, not
            // from byte buffers, so createInputSurface must come after configure and before start.
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface)
            format.setInteger(MediaFormat.KEY_BIT_RATE, task.bitrate(frameRate))
            format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate)
            // A key frame is asked for every second.
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1)
            encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC)
            encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
            surface = encoder.createInputSurface()
            encoder.start()
            // The decoder renders into the encoder's surface, scaling each frame to fit the
            // encoder's size.
            decoder = MediaCodec.createDecoderByType(inputFormat.getString(MediaFormat.KEY_MIME)!!)
            decoder.configure(inputFormat, surface, null, 0)
            decoder.setVideoScalingMode(MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT)
            decoder.start()
        } catch (e: Exception) {
            Logger.logThrowable(e, "hardware encoder unavailable")
            decoder?.release()
            encoder?.release()
            surface?.release()
            extractor.release()
            CompressEngine.instance.copyTracks(task.inputPath, task.cachePath, true)
            return false
        }
        // Both codecs are non-null here, since the first try only completes after decoder.start;
        // the finally releases everything whether the loop ended, failed or was cancelled.
        try {
            transcode(task, extractor, decoder!!, encoder!!, rotation)
        } catch (e: Exception) {
            Logger.logThrowable(e, "compress failed")
            task.isStopped = true
        } finally {
            decoder?.release()
            encoder?.release()
            surface?.release()
            extractor.release()
        }
        return true
    }

    private fun transcode(task: CompressTask, extractor: MediaExtractor, decoder: MediaCodec, encoder: MediaCodec, rotation: Int) {
        // A second extractor reads the audio, because the first one is selected on the video track
        // and is read by the loop.
        val audio = MediaExtractor()
        val muxer = MediaMuxer(task.cachePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
        try {
            audio.setDataSource(task.inputPath)
            val audioTrack = (0 until audio.trackCount).firstOrNull {
                audio.getTrackFormat(it).getString(MediaFormat.KEY_MIME)?.startsWith("audio/") == true
            }
            // The orientation hint has to be set before muxer.start, which happens inside the
            // loop.
            muxer.setOrientationHint(rotation)
            val info = MediaCodec.BufferInfo()
            var inputDone = false
            var decoderDone = false
            // The muxer's track indexes stay at -1 until the encoder reports its output format.
            var videoOut = -1
            var audioOut = -1
            // Each pass takes at most one step on the decoder input, the decoder output and the
            // encoder output, each dequeue waiting up to TIMEOUT_US, so no stage holds up the
            // others.
            while (true) {
                // Cancel is checked once per pass; it returns at once with the task marked
                // stopped, and the finally still releases the audio extractor and the muxer.
                if (CompressCancel.instance.isCancelled) {
                    task.isStopped = true
                    return
                }
                if (!inputDone) {
                    val index = decoder.dequeueInputBuffer(TIMEOUT_US)
                    if (index >= 0) {
                        val size = extractor.readSampleData(decoder.getInputBuffer(index)!!, 0)
                        // A negative size means the extractor has no samples left, so an empty
                        // buffer carrying the end flag tells the decoder the input is done.
                        if (size < 0) {
                            decoder.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                            inputDone = true
                        } else {
                            decoder.queueInputBuffer(index, 0, size, extractor.sampleTime, 0)
                            extractor.advance()
                        }
                    }
                }
                if (!decoderDone) {
                    val index = decoder.dequeueOutputBuffer(info, TIMEOUT_US)
                    if (index >= 0) {
                        val end = info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0
                        // Rendering hands the frame, with its time, to the encoder's surface.
                        decoder.releaseOutputBuffer(index, info.size > 0)
                        // The decoder's end is passed on through signalEndOfInputStream, because
                        // surface input has no buffer to carry the flag.
                        if (end) {
                            encoder.signalEndOfInputStream()
                            decoderDone = true
                        }
                    }
                }
                val index = encoder.dequeueOutputBuffer(info, TIMEOUT_US)
                // The output format arrives once, before the first encoded buffer; tracks can only
                // be added before muxer.start, so the audio track is added here as well.
                if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    videoOut = muxer.addTrack(encoder.outputFormat)
                    if (audioTrack != null) {
                        audio.selectTrack(audioTrack)
                        audioOut = muxer.addTrack(audio.getTrackFormat(audioTrack))
                    }
                    muxer.start()
                } else if (index >= 0) {
                    // Codec config data is already part of the output format, so zeroing its size
                    // keeps it out of the samples.
                    if (info.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG != 0) {
                        info.size = 0
                    }
                    if (info.size > 0 && videoOut >= 0) {
                        muxer.writeSampleData(videoOut, encoder.getOutputBuffer(index)!!, info)
                        // Progress is the written frame's time over the task's duration, clamped
                        // to 0..1: a frame at 5,000,000 µs of a 20,000,000 µs video gives 0.25. A
                        // zero duration reports nothing.
                        if (task.durationUs > 0) {
                            task.listener.onProgress((info.presentationTimeUs.toFloat() / task.durationUs).coerceIn(0F, 1F))
                        }
                    }
                    encoder.releaseOutputBuffer(index, false)
                    // The loop ends only on the encoder's end-of-stream buffer, after that buffer
                    // has been written.
                    if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) {
                        break
                    }
                }
            }
            // With no format change there is no track and no muxer.start, so the task fails here
            // rather than at muxer.stop.
            if (videoOut < 0) {
                throw IllegalStateException("Encoder gave no output")
            }
            if (audioOut >= 0) {
                // Audio is copied sample by sample after all the video, reusing one buffer of 1
                // shl 20 bytes and the same info object with no flags.
                val buffer = ByteBuffer.allocate(1 shl 20)
                while (true) {
                    val size = audio.readSampleData(buffer, 0)
                    if (size < 0) {
                        break
                    }
                    info.set(0, size, audio.sampleTime, 0)
                    muxer.writeSampleData(audioOut, buffer, info)
                    audio.advance()
                }
            }
            muxer.stop()
        } finally {
            audio.release()
            muxer.release()
        }
    }

    companion object {
        /**
         * Ten milliseconds, given in microseconds, for each dequeue call.
         */
        private const val TIMEOUT_US = 10_000L

        @JvmStatic
        val instance = VideoCompressor()
    }
}
