/*
 * The entry point for building typed RgGlideRequest objects tied to a context, fragment or view,
 * each carrying the matching request manager and Glide instance. Context-based calls unwrap
 * ContextWrappers to find an Activity and switch to the application context when that BaseActivity
 * reports isGone(). asBitmap and asFile add shared preset options. load(model) yields a drawable
 * request and, for Int models, turns off both caches.
 */
package com.weltatix.jike.glide.request

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.weltatix.jike.core.BaseActivity
import com.weltatix.jike.core.BaseFragment
import com.weltatix.jike.core.ServiceHub
import java.io.File

class RgGlideRequests {
    private val context: Context
    private val requestManager: GlideRequestManager
    private var glide: Glide

    private constructor(context: Context) {
        this.context = context
        this.requestManager = RgGlideApp.with(context)
        this.glide = Glide.get(context)
    }

    private constructor(fragment: BaseFragment) {
        // A fragment without a context falls back to the application context for the Glide lookup.
        this.context = fragment.context ?: ServiceHub.getApplication()
        this.requestManager = RgGlideApp.with(fragment)
        this.glide = RgGlideApp.get(context)
    }

    private constructor(view: View) {
        this.context = view.context
        this.requestManager = RgGlideApp.with(view)
        this.glide = RgGlideApp.get(context)
    }

    fun <ResourceType> asType(resourceClass: Class<ResourceType>): RgGlideRequest<ResourceType> {
        return RgGlideRequest(glide, requestManager, resourceClass, context)
    }

    fun asBitmap(): RgGlideRequest<Bitmap> {
        return asType(Bitmap::class.java).apply(BITMAP_OPTIONS)
    }

    fun asFile(): RgGlideRequest<File> {
        return asType(File::class.java).apply(FILE_OPTIONS)
    }

    fun <ResourceType> asClass(resourceClass: Class<ResourceType>): RgGlideRequest<ResourceType> = asType(resourceClass)

    fun asDrawable(): RgGlideRequest<Drawable> {
        return asType(Drawable::class.java)
    }

    fun load(o: Any?): RgGlideRequest<Drawable> {
        return applyDiskCache(asDrawable().load(o), o)
    }

    companion object {
        /**
         * lock() freezes this shared instance so it can't be modified afterwards.
         */
        private val BITMAP_OPTIONS = RequestOptions.decodeTypeOf(Bitmap::class.java).lock()
        /**
         * Files are cached on disk as source data, loaded at low priority and kept out of the
         * memory cache.
         */
        private val FILE_OPTIONS = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.DATA).priority(Priority.LOW).skipMemoryCache(true)

        @JvmStatic
        fun with(context: Context): RgGlideRequests {
            return RgGlideRequests(resolveContext(context))
        }

        @JvmStatic
        fun with(view: View): RgGlideRequests {
            return RgGlideRequests(view)
        }

        fun with(fragment: BaseFragment): RgGlideRequests {
            return RgGlideRequests(fragment)
        }

        fun clear(view: View) {
            val context = view.context
            // clear and clearTarget resolve the context the same way as with(context).
            Glide.with(resolveContext(context)).clear(view)
        }

        fun clearTarget(context: Context, target: Target<*>) {
            Glide.with(resolveContext(context)).clear(target)
        }

        // resource ids skip the disk cache and the memory cache
        fun <T> applyDiskCache(request: RgGlideRequest<T>, model: Any?): RgGlideRequest<T> {
            // Any model that is not an Int, such as a String URL or null, returns the request
            // unchanged.
            return if (model is Int) request.diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true) as RgGlideRequest<T> else request
        }

        private fun resolveContext(context: Context): Context {
            val unwrapped = unwrapContext(context)
            return if (unwrapped is BaseActivity) {
                // While the activity is alive, the original context is returned, not the unwrapped
                // activity.
                if (unwrapped.isGone()) context.applicationContext else context
            } else context
        }

        private fun unwrapContext(context: Context): Context {
            // Recurses through baseContext until it reaches an Activity or a non-wrapper context;
            // for example, a ContextThemeWrapper around an Activity resolves to that Activity.
            if (context is Activity) {
                return context
            }
            return if (context is ContextWrapper) {
                unwrapContext(context.baseContext)
            } else context
        }
    }
}
