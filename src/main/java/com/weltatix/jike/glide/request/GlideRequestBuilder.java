/*
 * GlideRequestManager.asType creates these builders, and each method forwards to the Glide
 * RequestBuilder method of the same or a related name. Several methods rename the Glide call:
 * placeholderResId and fallbackResId use the int overloads, resourceClass maps to decode,
 * decodeFormat to format, dontTransformOnLoad to dontTransform, and copyBuilder to clone. A search
 * for the Glide name alone will not find these. The casts are unchecked and hold as long as each
 * super method returns this builder or a copy of the same runtime class.
 */
package com.weltatix.jike.glide.request;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;


/**
 * Typed wrapper over Glide's request builder. The methods call super and cast back so chaining
 * keeps TranscodeType.
 */
public class GlideRequestBuilder<TranscodeType> extends com.bumptech.glide.RequestBuilder<TranscodeType> implements Cloneable{
  /**
   * Package-private, so code outside this package gets builders from GlideRequestManager rather
   * than constructing them.
   */
  GlideRequestBuilder(com.bumptech.glide.Glide glide, com.bumptech.glide.RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
    super(glide,requestManager,transcodeClass,context);
  }
  /**
   * Sets a thumbnail scale rather than a size multiplier.
   */
  public GlideRequestBuilder<TranscodeType> thumbnailScale(float sizeMultiplier) {
    // Glide's thumbnail(float) starts a second load at sizeMultiplier times the target size. With
    // 0.25 and a 400-pixel view, the thumbnail decodes at about 100 pixels and shows until the
    // full image arrives.
    return (GlideRequestBuilder<TranscodeType>) super.thumbnail(sizeMultiplier);
  }
  public GlideRequestBuilder<TranscodeType> useAnimation(boolean flag) {
    // Passes the flag through; useAnimationPool() below is the same call fixed to true.
    return (GlideRequestBuilder<TranscodeType>) super.useAnimationPool(flag);
  }
  @SuppressWarnings("unchecked") public GlideRequestBuilder<TranscodeType> diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy diskCacheStrategy) {
    return (GlideRequestBuilder<TranscodeType>) super.diskCacheStrategy(diskCacheStrategy);
  }
  @SuppressWarnings("unchecked") public GlideRequestBuilder<TranscodeType> priority(com.bumptech.glide.Priority priority) {
    return (GlideRequestBuilder<TranscodeType>) super.priority(priority);
  }
  @SuppressWarnings("unchecked") public GlideRequestBuilder<TranscodeType> placeholder(Drawable drawable) {
    return (GlideRequestBuilder<TranscodeType>) super.placeholder(drawable);
  }
  @SuppressWarnings("unchecked") public GlideRequestBuilder<TranscodeType> placeholderResId(int i) {
    // Uses Glide's placeholder(int) overload, whose drawable resource id is shown while the load
    // runs.
    return (GlideRequestBuilder<TranscodeType>) super.placeholder(i);
  }
  @SuppressWarnings("unchecked") public GlideRequestBuilder<TranscodeType> fallbackResId(int i) {
    // Uses fallback(int), whose resource id is shown when the model passed to load is null.
    return (GlideRequestBuilder<TranscodeType>) super.fallback(i);
  }
  @SuppressWarnings("unchecked") public GlideRequestBuilder<TranscodeType> onlyRetrieveFromCacheFlag(boolean flag) {
    // With true, the load fails if the resource is not already cached instead of fetching it.
    // onlyRetrieveFromCache() below is the fixed-true form.
    return (GlideRequestBuilder<TranscodeType>) super.onlyRetrieveFromCache(flag);
  }
  @SuppressWarnings("unchecked") public GlideRequestBuilder<TranscodeType> override(int width,int height) {
    // Fixes the decode size in pixels instead of using the view's measured size. For example,
    // override(200, 200) decodes near 200 by 200 whatever the view size.
    return (GlideRequestBuilder<TranscodeType>) super.override(width,height);
  }
  @SuppressWarnings("unchecked") public GlideRequestBuilder<TranscodeType> timeout(int i) {
    return (GlideRequestBuilder<TranscodeType>) super.timeout(i);
  }
  @SuppressWarnings("unchecked") public GlideRequestBuilder<TranscodeType> encodeFormat(Bitmap.CompressFormat format) {
    return (GlideRequestBuilder<TranscodeType>) super.encodeFormat(format);
  }
  @SuppressWarnings("unchecked") public <Y> GlideRequestBuilder<TranscodeType> set(com.bumptech.glide.load.Option<Y> option,Y value) {
    return (GlideRequestBuilder<TranscodeType>) super.set(option,value);
  }
  @SuppressWarnings("unchecked") public GlideRequestBuilder<TranscodeType> resourceClass(Class<?> aClass) {
    // Maps to decode(Class), which sets the resource class Glide decodes into, not the transcode
    // type.
    return (GlideRequestBuilder<TranscodeType>) super.decode(aClass);
  }
  @SuppressWarnings("unchecked") public GlideRequestBuilder<TranscodeType> decodeFormat(com.bumptech.glide.load.DecodeFormat decodeFormat) {
    // Maps to format(DecodeFormat), choosing the bitmap pixel format Glide decodes with.
    return (GlideRequestBuilder<TranscodeType>) super.format(decodeFormat);
  }
  @SuppressWarnings("unchecked") public GlideRequestBuilder<TranscodeType> optionalCenterCrop() {
    return (GlideRequestBuilder<TranscodeType>) super.optionalCenterCrop();
  }
  @SuppressWarnings("unchecked") public GlideRequestBuilder<TranscodeType> downsample(com.bumptech.glide.load.resource.bitmap.DownsampleStrategy downsample) {
    return (GlideRequestBuilder<TranscodeType>) super.downsample(downsample);
  }
  @SuppressWarnings("unchecked") public GlideRequestBuilder<TranscodeType> optionalFitCenter() {
    return (GlideRequestBuilder<TranscodeType>) super.optionalFitCenter();
  }
  @SuppressWarnings("unchecked") public GlideRequestBuilder<TranscodeType> optionalCenterInside() {
    return (GlideRequestBuilder<TranscodeType>) super.optionalCenterInside();
  }
  @SuppressWarnings("unchecked") public GlideRequestBuilder<TranscodeType> centerInside() {
    return (GlideRequestBuilder<TranscodeType>) super.centerInside();
  }
  @SuppressWarnings("unchecked") public GlideRequestBuilder<TranscodeType> useAnimationPool() {
    return (GlideRequestBuilder<TranscodeType>) super.useAnimationPool(true);
  }
  @SuppressWarnings("unchecked") public GlideRequestBuilder<TranscodeType> onlyRetrieveFromCache() {
    return (GlideRequestBuilder<TranscodeType>) super.onlyRetrieveFromCache(true);
  }
  public GlideRequestBuilder<TranscodeType> transform(com.bumptech.glide.load.Transformation<Bitmap> transform) {
    // This method and the varargs overload below accept only Bitmap transformations.
    return (GlideRequestBuilder<TranscodeType>) super.transform(transform);
  }
  @SafeVarargs public final GlideRequestBuilder<TranscodeType> transform(com.bumptech.glide.load.Transformation<Bitmap>... transforms) {
    // With several transforms, Glide applies them in the given order as one combined
    // transformation.
    return (GlideRequestBuilder<TranscodeType>) super.transform(transforms);
  }
  @SuppressWarnings("unchecked") public GlideRequestBuilder<TranscodeType> disallowHardwareConfig() {
    return (GlideRequestBuilder<TranscodeType>) super.disallowHardwareConfig();
  }
  @SuppressWarnings("unchecked") public GlideRequestBuilder<TranscodeType> dontTransformOnLoad() {
    // Maps to dontTransform, which drops any transformations set so far on this builder.
    return (GlideRequestBuilder<TranscodeType>) super.dontTransform();
  }
  @SuppressWarnings("unchecked") public GlideRequestBuilder<TranscodeType> apply(com.bumptech.glide.request.BaseRequestOptions<?> other) {
    return (GlideRequestBuilder<TranscodeType>) super.apply(other);
  }
  @SuppressWarnings("unchecked") public GlideRequestBuilder<TranscodeType> transition(com.bumptech.glide.TransitionOptions<?,? super TranscodeType> options) {
    // The options only need to accept a supertype of TranscodeType, so BitmapTransitionOptions can
    // be passed to a Bitmap builder.
    return (GlideRequestBuilder<TranscodeType>) super.transition(options);
  }
  public GlideRequestBuilder<TranscodeType> listener(com.bumptech.glide.request.RequestListener<TranscodeType> listener) {
    // Replaces any listeners set before, while addListener below keeps them and appends the new
    // one.
    return (GlideRequestBuilder<TranscodeType>) super.listener(listener);
  }
  public GlideRequestBuilder<TranscodeType> addListener(com.bumptech.glide.request.RequestListener<TranscodeType> listener) {
    return (GlideRequestBuilder<TranscodeType>) super.addListener(listener);
  }
  public GlideRequestBuilder<TranscodeType> thumbnail(com.bumptech.glide.RequestBuilder<TranscodeType> thumbnailRequest) {
    return (GlideRequestBuilder<TranscodeType>) super.thumbnail(thumbnailRequest);
  }
  public GlideRequestBuilder<TranscodeType> load(Object model) {
    // The String and Integer overloads below forward to Glide's matching load overloads, which
    // read an Integer as a resource id.
    return (GlideRequestBuilder<TranscodeType>) super.load(model);
  }
  public GlideRequestBuilder<TranscodeType> load(String model) {
    return (GlideRequestBuilder<TranscodeType>) super.load(model);
  }
  public GlideRequestBuilder<TranscodeType> load(Integer resourceId) {
    return (GlideRequestBuilder<TranscodeType>) super.load(resourceId);
  }
  @SuppressWarnings("unchecked") public GlideRequestBuilder<TranscodeType> dontAnimate() {
    return (GlideRequestBuilder<TranscodeType>) super.dontAnimate();
  }
  public GlideRequestBuilder<TranscodeType> copyBuilder() {
    // Returns an independent copy, so further options on it leave this builder unchanged. The cast
    // relies on clone keeping the runtime class.
    return (GlideRequestBuilder<TranscodeType>) super.clone();
  }
}
