/*
 * Static helpers around Glide requests built through RgGlideRequests on the application context.
 * They register an HTTP request interceptor, download a URL to a file as an Rx Observable, preload
 * an image, and inspect a Request stored in a view's tag. They also build a crop transformation
 * and mark a view tree so transitions are skipped. downloadFile bridges Glide's listener callbacks
 * into the emitter. The load only starts when submit() runs inside the create block, so nothing is
 * fetched until someone subscribes.
 */
package com.weltatix.jike.glide

import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.Request
import com.bumptech.glide.request.target.Target
import com.weltatix.ids.ResourceIds
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.function.BiResponseMapper
import com.weltatix.jike.glide.request.RequestInterceptor
import com.weltatix.jike.glide.request.RgGlideRequests
import com.weltatix.jike.widget.transform.MatrixTransformation
import com.weltatix.jike.widget.view.CropperUtils
import io.belvinor.android.sdk.core.view.childrenRecursiveSequence
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.io.File
import okhttp3.Request as HttpRequest

object ImageUtil {

    @JvmStatic
    fun registerInterceptor(func2: BiResponseMapper<HttpRequest, Any, HttpRequest?>) {
        RequestInterceptor.register(func2)
    }

    @JvmStatic
    fun downloadFile(url: String): Observable<File> {
        // Each subscription submits its own Glide request, and observeOn below delivers every
        // emission on the main thread.
        return Observable.create<File> { observableEmitter ->
            RgGlideRequests
                    .with(ServiceHub.getApplication())
                    .asFile()
                    .load(url)
                    .listener(object : DefaultRequestListener<File>() {
                        override fun onLoadFailed(e: GlideException?, model: Any, target: Target<File>, isFirstResource: Boolean): Boolean {
                            // A null exception is replaced by a generic GlideException so the
                            // stream still terminates with an error.
                            observableEmitter.onError(e ?: GlideException("load failed"))
                            // Returning the base class's false lets Glide carry on with its normal
                            // failure handling.
                            return super.onLoadFailed(e, model, target, isFirstResource)
                        }

                        override fun onResourceReady(resource: File, model: Any, target: Target<File>, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                            // onNext and onComplete come in this order, so a subscriber gets
                            // exactly one File per successful load.
                            observableEmitter.onNext(resource)
                            observableEmitter.onComplete()
                            return super.onResourceReady(resource, model, target, dataSource, isFirstResource)
                        }
                    })
                    .submit()
        }
                .observeOn(AndroidSchedulers.mainThread())
    }

    @JvmStatic
    fun loadSized(url: String, width: Int = Target.SIZE_ORIGINAL, height: Int = Target.SIZE_ORIGINAL) {
        RgGlideRequests.with(ServiceHub.getApplication())
                .load(url)
                .preload(width, height)
    }

    @JvmStatic
    fun startIfIdle(request: Request) {
        // begin() is only called when the request isn't running, so a load in progress is not
        // restarted.
        if (!request.isRunning)
            request.begin()
    }

    @JvmStatic
    fun isLoading(v: View): Boolean {
        // Relies on the view's tag holding the Glide Request; any other tag value, including null,
        // counts as not loading.
        val request = v.tag
        return request is Request && request.isRunning
    }

    @JvmStatic
    fun isNotLoading(v: View): Boolean {
        val request = v.tag
        // A request that is neither running nor complete, such as a paused or failed one, makes
        // both isLoading and isNotLoading return false, so the two are not exact opposites.
        return request !is Request || request.isComplete
    }

    /**
     * Crops the image to the request size at the crop position (x, y), see [CropperUtils].
     */
    @JvmStatic
    fun getMatrixTransformation(x: Float, y: Float): MatrixTransformation {
        // The "x,y" string is passed with the crop mapper, so two transformations for the same
        // crop position carry the same string.
        return MatrixTransformation(BiResponseMapper { target, source -> CropperUtils.computeCropRect(target, source, x, y) }, "$x,$y")
    }

    fun ViewGroup.disableChildTransitions() {
        for (view in childrenRecursiveSequence()) {
            // Every descendant, found recursively, gets a fresh non-null object under the
            // dont_transition key.
            view.setTag(ResourceIds.id.dont_transition, Any())
        }
    }

}
