/*
 * Supplies EmojiCompat with an emoji font read from a file in the app cache directory, downloading
 * that file first when it is absent. EmojiConfig hands a FontLoader to the base config. When
 * EmojiCompat calls load, the work runs through RxUtils' IO transformer, makes sure the cache path
 * holds a file, builds a MetadataRepo from it and reports the outcome to EmojiCompat's callback.
 * clearFontCache deletes the same path the loader reads, so the next load has to download again.
 */
package com.weltatix.jike.global.emoji

import android.graphics.Typeface
import androidx.emoji.text.EmojiCompat
import androidx.emoji.text.MetadataRepo
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.log.Logger
import com.weltatix.jike.core.util.AppDirectories
import com.weltatix.jike.core.util.RxUtils
import com.weltatix.jike.core.util.SystemUtil
import com.weltatix.jike.helper.ImageUtil
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import java.io.File

class EmojiConfig : EmojiCompat.Config(FontLoader()) {
    companion object {

        fun clearFontCache() {
            File(AppDirectories.getCacheDir(), "emoji.ttf").deleteRecursively()
        }
    }

    private class FontLoader : EmojiCompat.MetadataRepoLoader {
        private val fontFile = File(AppDirectories.getCacheDir(), "emoji.ttf")

        override fun load(loaderCallback: EmojiCompat.MetadataRepoLoaderCallback) {
            // Decided once, on the calling thread. In a non-debuggable build with neither Wi-Fi
            // nor 3G, a missing font is not downloaded and the load fails, but a font already
            // cached still loads.
            val isDataOnly = !SystemUtil.isDebuggable && !ServiceHub.networkService.isWifi && !ServiceHub.networkService.is3G
            Observable.create<Any> {
                try {
                    // A directory left at the font path would pass the exists() check below, skip
                    // the download and make the font read fail, so it is removed first.
                    if (fontFile.exists() && fontFile.isDirectory) {
                        clearFontCache()
                    }
                    if (!fontFile.exists()) {
                        if (isDataOnly) {
                            throw Exception("data network do not download ttf")
                        } else {
                            if (!ImageUtil.downloadFile("https://assets.example/image/emoji.ttf", fontFile)) {
                                throw Exception("download ttf failed")
                            }
                        }
                    }
                    // The download and the repo build both run inside the try, so any failure
                    // reaches EmojiCompat through onFailed before the error is emitted.
                    loaderCallback.onLoaded(MetadataRepo.create(Typeface.createFromFile(fontFile), java.io.FileInputStream(fontFile)))
                    it.onNext(Unit)
                    it.onComplete()
                } catch (e: Throwable) {
                    loaderCallback.onFailed(e)
                    it.onError(e)
                }
            }
                    .compose(RxUtils.ioThreadTransformer())
                    .doOnNext(LoadSuccessConsumer)
                    .doOnError(LoadErrorConsumer)
                    .subscribe({}, {})
        }

        object LoadSuccessConsumer : Consumer<Any> {
            override fun accept(value: Any?) {
                Logger.tagged("emoji").info("load ttf successfully")
            }
        }

        object LoadErrorConsumer : Consumer<Throwable> {
            override fun accept(error: Throwable) {
                logError(error)
            }

            fun logError(e: Throwable) = Logger.tagged("emoji").error("load ttf failed ${e.localizedMessage}")
        }
    }
}
