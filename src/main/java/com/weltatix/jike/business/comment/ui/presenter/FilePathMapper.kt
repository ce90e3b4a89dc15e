/*
 * Maps a downloaded file to its absolute path for the picture loading stream.
 */
package com.weltatix.jike.business.comment.ui.presenter

import io.reactivex.functions.Function
import java.io.File

internal object FilePathMapper : Function<File, String> {
    override fun apply(it: File): String {
        return it.absolutePath
    }
}
