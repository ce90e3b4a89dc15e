/*
 * Builds Glide image requests that keep their own type through every chained option call, pick a
 * default transition from the transcode class, and add loading into image views and callback-style
 * targets. The overrides call the parent and cast the result back, so options set anywhere in a
 * chain stay on this request type. into(ImageView) is the main path. It matches a transformation
 * to the view's scale type, honours a no-transition tag and manages a layout listener kept in a
 * view tag. It then hands the stored ready callback to a bitmap or drawable target chosen by the
 * transcode class. listenReady and enableLayoutListener must be called before into(ImageView) for
 * the first load to see them.
 */
package com.weltatix.jike.glide.request

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.GenericTransitionOptions
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.RequestManager
import com.bumptech.glide.TransitionOptions
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.Option
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy
import com.bumptech.glide.request.BaseRequestOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.target.ViewTarget
import com.bumptech.glide.request.transition.Transition
import com.bumptech.glide.util.Preconditions
import com.bumptech.glide.util.Util
import io.belvinor.jellow.R
import com.weltatix.jike.glide.DefaultRequestListener
import com.weltatix.jike.glide.ReadyCallback
import com.weltatix.jike.glide.target.BitmapImageTarget
import com.weltatix.jike.glide.target.DrawableImageTarget

/**
 * Request builder typed by the class Glide transcodes to. The constructor arguments go straight to
 * the parent, and the transcode class is also kept here because into(ImageView) needs it to choose
 * a target.
 */
class RgGlideRequest<TranscodeType>
@SuppressLint("CheckResult")
constructor(glide: Glide, requestManager: RequestManager,
            transcodeClass: Class<TranscodeType>,
            context: Context) : GlideRequestBuilder<TranscodeType>(glide, requestManager, transcodeClass, context) {

  /**
   * Captured in init and compared against Bitmap and Drawable to choose both the default
   * transition and the view target.
   */
  private val transcodeType: Class<TranscodeType>
  /**
   * Set by enableLayoutListener and read each time into(ImageView) runs.
   */
  private var useLayoutListener: Boolean = false
  /**
   * Ready callback passed to the image-view targets; it stays null unless listenReady was called.
   */
  private var listener: ReadyCallback? = null

  init {
    transcodeType = transcodeClass
    // Bitmap requests get a bitmap cross-fade by default, and every other transcode class gets
    // ProgressTicker.create(). A later transition() or withNoTransition() call replaces this
    // default.
    @Suppress("UNCHECKED_CAST")
    val transitionOpt = if (Bitmap::class.java == transcodeType) BitmapTransitionOptions.withCrossFade() as TransitionOptions<*, in TranscodeType>
    else ProgressTicker.create() as TransitionOptions<*, in TranscodeType>
    transition(transitionOpt)
  }

  /**
   * This and the overrides below delegate unchanged and only cast the parent's result back to this
   * type, so a chain like centerCrop().listenReady(...) still reaches this class's own methods.
   * The cast holds only while the parent returns an instance of this class.
   */
  override fun sizeMultiplier(value: Float): RgGlideRequest<TranscodeType> {
    return super.sizeMultiplier(value) as RgGlideRequest<TranscodeType>
  }

  override fun diskCacheStrategy(value: DiskCacheStrategy): RgGlideRequest<TranscodeType> {
    return super.diskCacheStrategy(value) as RgGlideRequest<TranscodeType>
  }

  override fun priority(value: Priority): RgGlideRequest<TranscodeType> {
    return super.priority(value) as RgGlideRequest<TranscodeType>
  }

  override fun error(value: Drawable?): RgGlideRequest<TranscodeType> {
    return super.error(value) as RgGlideRequest<TranscodeType>
  }

  override fun placeholder(resId: Int): RgGlideRequest<TranscodeType> {
    return super.placeholder(resId) as RgGlideRequest<TranscodeType>
  }

  override fun error(resId: Int): RgGlideRequest<TranscodeType> {
    return super.error(resId) as RgGlideRequest<TranscodeType>
  }

  override fun useUnlimitedSourceGeneratorsPool(flag: Boolean): RgGlideRequest<TranscodeType> {
    return super.useUnlimitedSourceGeneratorsPool(flag) as RgGlideRequest<TranscodeType>
  }

  override fun override(width: Int, height: Int): RgGlideRequest<TranscodeType> {
    return super.override(width, height) as RgGlideRequest<TranscodeType>
  }

  override fun override(size: Int): RgGlideRequest<TranscodeType> {
    return super.override(size) as RgGlideRequest<TranscodeType>
  }

  override fun signature(value: Key): RgGlideRequest<TranscodeType> {
    return super.signature(value) as RgGlideRequest<TranscodeType>
  }

  override fun <T : Any?> set(option: Option<T>, value: T): RgGlideRequest<TranscodeType> {
    return super.set(option, value) as RgGlideRequest<TranscodeType>
  }

  override fun decode(`class`: Class<*>): RgGlideRequest<TranscodeType> {
    return super.decode(`class`) as RgGlideRequest<TranscodeType>
  }

  override fun format(value: DecodeFormat): RgGlideRequest<TranscodeType> {
    return super.format(value) as RgGlideRequest<TranscodeType>
  }

  override fun disallowHardwareConfig(): RgGlideRequest<TranscodeType> {
    return super.disallowHardwareConfig() as RgGlideRequest<TranscodeType>
  }

  override fun downsample(value: DownsampleStrategy): RgGlideRequest<TranscodeType> {
    return super.downsample(value) as RgGlideRequest<TranscodeType>
  }

  override fun optionalCenterCrop(): RgGlideRequest<TranscodeType> {
    return super.optionalCenterCrop() as RgGlideRequest<TranscodeType>
  }

  override fun centerCrop(): RgGlideRequest<TranscodeType> {
    return super.centerCrop() as RgGlideRequest<TranscodeType>
  }

  override fun optionalFitCenter(): RgGlideRequest<TranscodeType> {
    return super.optionalFitCenter() as RgGlideRequest<TranscodeType>
  }

  override fun fitCenter(): RgGlideRequest<TranscodeType> {
    return super.fitCenter() as RgGlideRequest<TranscodeType>
  }

  override fun optionalCenterInside(): RgGlideRequest<TranscodeType> {
    return super.optionalCenterInside() as RgGlideRequest<TranscodeType>
  }

  override fun transform(value: Transformation<Bitmap>): RgGlideRequest<TranscodeType> {
    return super.transform(value) as RgGlideRequest<TranscodeType>
  }

  override fun transforms(vararg transformations: Transformation<Bitmap>): RgGlideRequest<TranscodeType> {
    return super.transforms(*transformations) as RgGlideRequest<TranscodeType>
  }

  override fun dontTransform(): RgGlideRequest<TranscodeType> {
    return super.dontTransform() as RgGlideRequest<TranscodeType>
  }

  /**
   * Unlike the other overrides, this keeps the parent return type, so chaining after it loses
   * methods such as listenReady; dontAnimateTyped gives the cast form.
   */
  override fun dontAnimate(): GlideRequestBuilder<TranscodeType> {
    return super.dontAnimate()
  }

  override fun apply(options: BaseRequestOptions<*>): RgGlideRequest<TranscodeType> {
    return super.apply(options) as RgGlideRequest<TranscodeType>
  }

  override fun transition(value: TransitionOptions<*, in TranscodeType>): RgGlideRequest<TranscodeType> {
    return super.transition(value) as RgGlideRequest<TranscodeType>
  }

  override fun listener(g: RequestListener<TranscodeType>?): RgGlideRequest<TranscodeType> {
    return super.listener(g) as RgGlideRequest<TranscodeType>
  }

  override fun thumbnail(value: RequestBuilder<TranscodeType>?): RgGlideRequest<TranscodeType> {
    return super.thumbnail(value) as RgGlideRequest<TranscodeType>
  }

  /**
   * After the parent load, the request and model pass through RgGlideRequests.applyDiskCache. A
   * null model is replaced by a fresh Any(), so that call never receives null.
   */
  override fun load(index: Any?): RgGlideRequest<TranscodeType> {
    return RgGlideRequests.applyDiskCache(super.load(index) as RgGlideRequest<TranscodeType>, index ?: Any())
  }

  /**
   * String models skip applyDiskCache and only get the cast.
   */
  override fun load(index: String?): RgGlideRequest<TranscodeType> {
    return super.load(index) as RgGlideRequest<TranscodeType>
  }

  /**
   * Same as the Any overload, except that a null resource id reaches applyDiskCache as 0.
   */
  override fun load(index: Int?): RgGlideRequest<TranscodeType> {
    return RgGlideRequests.applyDiskCache(super.load(index) as RgGlideRequest<TranscodeType>, index ?: 0)
  }

  override fun clone(): RgGlideRequest<TranscodeType> {
    return super.clone() as RgGlideRequest<TranscodeType>
  }

  /**
   * Wraps the listener in a ListenerTarget so it gets plain ready and cleared calls instead of
   * implementing a full Glide Target.
   */
  fun into(listener: ImageTarget<TranscodeType>): Target<TranscodeType> {
    return into(ListenerTarget(listener))
  }

  /**
   * One lambda serves both outcomes: the request listener runs it on failure, and the ready
   * callback runs it on success. The ready callback reaches a target only through into(ImageView),
   * the one place the stored callback is read.
   */
  fun onReadyOrFailed(callback: () -> Unit): RgGlideRequest<TranscodeType> {
    return listener(CallbackListener<TranscodeType>(callback)).listenReady(LambdaReadyCallback(callback))
  }

  /**
   * Throws off the main thread or for a null view, before any options or tags are touched.
   */
  override fun into(view: ImageView): ViewTarget<ImageView, TranscodeType> {
    Util.assertMainThread()
    Preconditions.checkNotNull(view)
    val requestBuilder = this
    // The scale type chooses a transformation only when none was set explicitly and
    // transformations are allowed; CENTER, MATRIX and other unlisted types leave the request as it
    // is.
    if (!requestBuilder.isTransformationSet() && requestBuilder.isTransformationAllowed() && view.scaleType !== null) {
      // pick the optional transformation matching the view's scale type
      when (view.scaleType) {
        ImageView.ScaleType.CENTER_CROP ->
          optionalCenterCrop()
        ImageView.ScaleType.CENTER_INSIDE ->
          optionalCenterInside()
        ImageView.ScaleType.FIT_CENTER, ImageView.ScaleType.FIT_START, ImageView.ScaleType.FIT_END ->
          optionalFitCenter()
        // FIT_XY maps to center-inside, not to a fit transformation.
        ImageView.ScaleType.FIT_XY ->
          optionalCenterInside()
        else -> {
        }
      }
    }
    // Any non-null value under this tag turns off the transition for this load, overriding the
    // default chosen in init.
    if (view.getTag(R.id.dont_transition) != null) {
      withNoTransition()
    }
    // A listener stored by an earlier call is removed first, even when this request does not
    // enable one. The tag therefore holds at most one active listener per view, and a request
    // without enableLayoutListener stops earlier reloads.
    val oldListener = view.getTag(R.id.on_layout_change_listener)
    if (oldListener is View.OnLayoutChangeListener) {
      view.removeOnLayoutChangeListener(oldListener)
    }
    if (useLayoutListener) {
      // reload into the view whenever its size changes
      val listener = View.OnLayoutChangeListener { v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
        if (right - left != oldRight - oldLeft || (bottom - top != oldBottom - oldTop)) {
          // Only size changes reload. Moving a view from left 0/right 100 to left 10/right 110
          // keeps the width at 100 and does nothing. Right going from 100 to 200 changes the
          // width, so the view is cleared and into(view) runs again, swapping in a new listener
          // through the same tag logic.
          RgGlideRequests.clear(view)
          into(view)
        }
      }
      view.addOnLayoutChangeListener(listener)
      // Storing the listener in the tag lets the next into(view) on this view find and remove it.
      view.setTag(R.id.on_layout_change_listener, listener)
    }

    // Bitmap must match exactly, while any Drawable subclass goes to the drawable target; both
    // receive the ready callback field.
    return if (Bitmap::class.java == transcodeType) {
      into(BitmapImageTarget(view, listener) as ViewTarget<ImageView, TranscodeType>)
    } else if (Drawable::class.java.isAssignableFrom(transcodeType)) {
      into(DrawableImageTarget(view, listener) as ViewTarget<ImageView, TranscodeType>)
    } else {
      // Any other transcode class throws here, after the tag and layout-listener changes above
      // have already been made.
      throw IllegalArgumentException("Unhandled class: $transcodeType, try .as*(Class).transcode(ResourceTranscoder)")
    }
  }

  /**
   * Makes [into] reload the image whenever the target view changes its size.
   */
  fun enableLayoutListener(): RgGlideRequest<TranscodeType> {
    // Only sets the flag; the listener is attached when into(ImageView) runs.
    useLayoutListener = true
    return this
  }

  /**
   * Replaces any earlier callback; only into(ImageView) reads it.
   */
  fun listenReady(listener: ReadyCallback): RgGlideRequest<TranscodeType> {
    this.listener = listener
    return this
  }

  /**
   * Uses Glide's no-transition option, which replaces the default transition set in init.
   */
  fun withNoTransition(): RgGlideRequest<TranscodeType> {
    return transition(GenericTransitionOptions.withNoTransition())
  }

  /**
   * Typed form of dontAnimate, casting the parent result so the chain keeps this class's methods.
   */
  fun dontAnimateTyped(): RgGlideRequest<TranscodeType> {
    return super.dontAnimate() as RgGlideRequest<TranscodeType>
  }

  // The forms the picture and media screens call: into(view) / into(target).
  fun intoImageView(view: ImageView): ViewTarget<ImageView, TranscodeType> = into(view)

  /**
   * Passes the target to the parent into and returns the same target, typed as given.
   */
  fun <Y : Target<TranscodeType>> intoTarget(target: Y): Y = into(target)

  override fun useAnimation(flag: Boolean): RgGlideRequest<TranscodeType> {
    return super.useAnimation(flag) as RgGlideRequest<TranscodeType>
  }

  /**
   * Forwards only ready and clear events to an ImageTarget. It is built with no size, so Glide's
   * CustomTarget loads at the original size.
   */
  private class ListenerTarget<T>(private val listener: ImageTarget<T>) : CustomTarget<T>() {
    /**
     * True from a clear until the next load start; while it is set, ready resources are dropped.
     */
    private var cleared: Boolean = false
    /**
     * Latest delivered resource, handed to onResourceCleared; it is null if nothing has loaded
     * yet.
     */
    private var lastResource: T? = null

    override fun onResourceReady(resource: T, transition: Transition<in T>?) {
      if (!cleared) {
        lastResource = resource
        listener.onResourceReady(resource)
      }
    }

    /**
     * The listener gets the last resource before the flag is set, so it can let go of it.
     */
    override fun onLoadCleared(placeholder: Drawable?) {
      listener.onResourceCleared(lastResource)
      cleared = true
    }

    /**
     * Resetting the flag lets the resource from a restarted load through again.
     */
    override fun onLoadStarted(placeholder: Drawable?) {
      super.onLoadStarted(placeholder)
      cleared = false
    }
  }

  /**
   * Adapts a plain lambda to ReadyCallback so onReadyOrFailed can reuse one function for both
   * outcomes.
   */
  private class LambdaReadyCallback(private val callback: () -> Unit) : ReadyCallback {
    override fun onReady() {
      callback()
    }
  }

  /**
   * Runs the lambda on failure only; other events keep DefaultRequestListener's behaviour.
   */
  private class CallbackListener<T>(private val callback: () -> Unit) : DefaultRequestListener<T>() {

    override fun onLoadFailed(e: GlideException?, model: Any, target: Target<T>, isFirstResource: Boolean): Boolean {
      callback()
      // Returning false leaves the failure unconsumed, so Glide still calls the target's
      // onLoadFailed and shows any error drawable.
      return false
    }
  }
}
