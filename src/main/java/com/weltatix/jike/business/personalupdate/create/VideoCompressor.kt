/*
 * Builds compression parameters from video metadata. The output size comes either from a debug
 * override or from a scale computed against 1080x1920, rounded to even values. The bitrate is
 * computed later through a provider that receives the frame rate. Temp .mp4 paths are created in
 * the external cache directory.
 */
package com.weltatix.jike.business.personalupdate.create

import com.weltatix.jike.business.debug.domain.DebugState
import com.weltatix.jike.business.personalupdate.domain.VideoMeta
import com.weltatix.jike.core.log.Logger
import com.weltatix.jike.core.util.AppDirectories
import com.weltatix.jike.video.compress.CompressEngine
import com.weltatix.jike.video.compress.CompressParam

import java.io.File

object VideoCompressor {

    /**
     * 根据视频的信息，返回对应的压缩配置
     *
     * @param videoMeta 视频基础信息
     */
    fun createCompressTask(videoMeta: VideoMeta, cacheFilePath: String, outPath: String): CompressParam {
        val compressParams = CompressParam(videoMeta.path, cacheFilePath, outPath)
        compressParams.duration = videoMeta.durationUs

        val oldWidth = videoMeta.width
        val oldHeight = videoMeta.height

        // When a debug range is set, its pair becomes width and height as given, with no rounding.
        val range = DebugState.range
        if (range != null) {
            val debugWidth = range.first
            val debugHeight = range.second
            compressParams.width = debugWidth
            compressParams.height = debugHeight
        } else {
            // 判断是否需要缩放
            val scale = CompressEngine.instance.computeScale(Pair(oldWidth, oldHeight), Pair(1080, 1920))
            val needScale = scale != 1F
            var newWidth = if (needScale) (oldWidth * scale).toInt() else oldWidth
            var newHeight = if (needScale) (oldHeight * scale).toInt() else oldHeight
            // 宽高向下取整为 2 的倍数
            newWidth = (newWidth / 2) * 2
            newHeight = (newHeight / 2) * 2
            compressParams.width = newWidth
            compressParams.height = newHeight
            if (needScale) {
                Logger.info(
                    "need scale " + "old: " + oldWidth + " x " + oldHeight
                            + ", new: " + compressParams.width + " x " + compressParams.height
                )
            }
        }

        // The bitrate is computed only when the provider is invoked with the frame rate, and the
        // file length is read at that moment.
        compressParams.setBitrateProvider {
            calculateBitrate(File(videoMeta.path).length(), compressParams.duration, it)
        }

        return compressParams
    }

    /**
     * 计算视频编码码率：在最小与最大字节率之间取值，且在已知文件大小时不超过原始字节率
     * @param byteSize 原文件大小
     * @param durationUs 视频时长（微秒）
     * @param encodedTrackFrameRate 实测的帧率
     * @return 预期码率（bit/s）
     */
    private fun calculateBitrate(byteSize: Long, durationUs: Long, encodedTrackFrameRate: Int): Int {
        // Frame rates under 30 shrink both byte-rate bounds proportionally. Example: 15 fps gives
        // 0.5, so the bounds become 153600..256000 bytes/s.
        val sizeReductionMultiplier = (encodedTrackFrameRate / 30F).coerceAtMost(1F)
        val minByteRate = (300L * 1024 * sizeReductionMultiplier).toLong()
        val maxByteRate = (500L * 1024 * sizeReductionMultiplier).toLong()
        // Integer division, floored at one second so the divisions below never divide by zero.
        val durationS = (durationUs / 1_000_000).coerceAtLeast(1)
        // A debug selectedId, taken as KiB/s, overrides the default; otherwise 72 MiB is spread
        // over the duration. Example: 180 s gives 419430 bytes/s.
        val defaultByteRate = DebugState.selectedId?.let { 1024L * it } ?: if (durationUs <= 0)
            minByteRate else (72L * 1024 * 1024) / durationS

        // A known file size caps the rate at the source's average byte rate, but the clamp
        // afterwards can still raise it to minByteRate.
        var expectedByteRate = if (byteSize > 0) defaultByteRate.coerceAtMost(byteSize / durationS) else defaultByteRate
        expectedByteRate = expectedByteRate.coerceIn(minByteRate, maxByteRate)

        Logger.info("Compress video byte rate: $expectedByteRate")
        return (expectedByteRate * 8).toInt()
    }

    fun createTempVideoPath(): String {
        val augTempFile = File.createTempFile("tmp_video", ".mp4", AppDirectories.getExternalCacheDir())
        return augTempFile.absolutePath
    }
}
