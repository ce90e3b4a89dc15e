/*
 * Each result runs as one chain. onActivityResult filters the result, picks the first path, and
 * uploads it through RxQiniu.getTokenWithFile. It then flatMaps the emitted key into
 * onUploadSuccess and subscribes through bindLifecycleWithContext(activity). Subclasses choose the
 * follow-up by overriding createEmptySource or onUploadSuccess, and they must supply onError.
 */
package com.weltatix.jike.ui.presenter

import android.app.Activity
import android.content.Intent
import com.weltatix.jike.core.util.RxUtil.bindLifecycleWithContext
import com.weltatix.jike.model.api.RxQiniu
import io.reactivex.Observable
import java.io.File

/**
 * Takes the picture picked through Navigator.openCameraPick (request code 2, the paths in the
 * extra "mediaPickList"), uploads it (upload type [key]) and hands the uploaded key on:
 * [onUploadSuccess], by default the request [createEmptySource] builds from it. A failed upload or
 * request goes to [onError].
 */
abstract class ImageResultHandler @JvmOverloads constructor(private val activity: Activity, private val key: String? = null) {

    /**
     * Must be forwarded from the host activity's onActivityResult.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent) {
        // Results for other request codes, or any result other than OK, return untouched, so every
        // result can be forwarded here.
        if (requestCode != REQUEST_MEDIA_PICK || resultCode != Activity.RESULT_OK) return
        // A missing extra or an empty list ends here without calling onError.
        val path = data.getStringArrayListExtra("mediaPickList")?.firstOrNull() ?: return
        val file = File(path)
        // Emitted values are ignored; only an error anywhere in the chain reaches onError.
        RxQiniu.getTokenWithFile(file, key)
                .flatMap { onUploadSuccess(it, file) }
                .`as`(bindLifecycleWithContext<Any>(activity))
                .subscribe({}, { onError(it) })
    }

    /** The picture is uploaded as [key]; the default goes on with [createEmptySource]. */
    open fun onUploadSuccess(key: String, file: File): Observable<Any> = createEmptySource(key)

    /** What to do with the uploaded picture's key (save it as an avatar...). */
    open fun createEmptySource(key: String): Observable<Any> = Observable.just(key)

    abstract fun onError(e: Throwable)
}

/** the request code MediaPickLauncher starts the picker with */
private const val REQUEST_MEDIA_PICK = 2
