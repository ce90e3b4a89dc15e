/*
 * The class is final, so no subclass can change what these methods return, and the casts back to
 * this type stay valid. Several methods rename the Glide call they forward to: placeholderResId
 * and fallbackResId pick the int overloads, resourceClass maps to decode, decodeFormat to format,
 * copyOptions to clone, and dontTransformOnLoad to dontTransform. GlideRequestManager stores its
 * default options as this type, wrapping other options through apply.
 */
package com.weltatix.jike.glide.request;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * Typed wrapper over Glide's request options. Each method calls the matching super method and
 * casts the result back, so chained calls keep this type.
 */
public final class GlideRequestOptions extends com.bumptech.glide.request.RequestOptions implements Cloneable{
  /**
   * Scales the decoded size by the factor, so 0.5 on a 300-pixel target decodes about 150 pixels.
   * Glide rejects values outside 0 to 1.
   */
  public GlideRequestOptions sizeMultiplier(float sizeMultiplier) {
    return (GlideRequestOptions) super.sizeMultiplier(sizeMultiplier);
  }
  public GlideRequestOptions useAnimation(boolean flag) {
    // Passes the flag through; useAnimationPool() below is the fixed-true form, as
    // onlyRetrieveFromCache() is for onlyRetrieveFromCacheFlag.
    return (GlideRequestOptions) super.useAnimationPool(flag);
  }
  public GlideRequestOptions diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy diskCacheStrategy) {
    return (GlideRequestOptions) super.diskCacheStrategy(diskCacheStrategy);
  }
  public GlideRequestOptions priority(com.bumptech.glide.Priority priority) {
    return (GlideRequestOptions) super.priority(priority);
  }
  public GlideRequestOptions placeholder(Drawable drawable) {
    return (GlideRequestOptions) super.placeholder(drawable);
  }
  public GlideRequestOptions placeholderResId(int i) {
    return (GlideRequestOptions) super.placeholder(i);
  }
  public GlideRequestOptions fallbackResId(int i) {
    return (GlideRequestOptions) super.fallback(i);
  }
  public GlideRequestOptions onlyRetrieveFromCacheFlag(boolean flag) {
    return (GlideRequestOptions) super.onlyRetrieveFromCache(flag);
  }
  public GlideRequestOptions override(int width,int height) {
    return (GlideRequestOptions) super.override(width,height);
  }
  public GlideRequestOptions timeout(int i) {
    return (GlideRequestOptions) super.timeout(i);
  }
  public GlideRequestOptions encodeFormat(Bitmap.CompressFormat format) {
    return (GlideRequestOptions) super.encodeFormat(format);
  }
  public GlideRequestOptions copyOptions() {
    // Returns an independent copy, so changes to it leave shared options such as a manager default
    // unchanged.
    return (GlideRequestOptions) super.clone();
  }
  public <Y> GlideRequestOptions set(com.bumptech.glide.load.Option<Y> option,Y value) {
    return (GlideRequestOptions) super.set(option,value);
  }
  public GlideRequestOptions resourceClass(Class<?> aClass) {
    // Maps to decode(Class), setting the resource class Glide decodes into.
    return (GlideRequestOptions) super.decode(aClass);
  }
  public GlideRequestOptions decodeFormat(com.bumptech.glide.load.DecodeFormat decodeFormat) {
    return (GlideRequestOptions) super.format(decodeFormat);
  }
  public GlideRequestOptions centerCrop() {
    // centerCrop, fitCenter and centerInside are required transformations. The optional forms
    // below are skipped when Glide has no such transformation for the decoded resource type.
    return (GlideRequestOptions) super.centerCrop();
  }
  public GlideRequestOptions downsample(com.bumptech.glide.load.resource.bitmap.DownsampleStrategy downsample) {
    return (GlideRequestOptions) super.downsample(downsample);
  }
  public GlideRequestOptions fitCenter() {
    return (GlideRequestOptions) super.fitCenter();
  }
  public GlideRequestOptions optionalCenterCrop() {
    return (GlideRequestOptions) super.optionalCenterCrop();
  }
  public GlideRequestOptions optionalFitCenter() {
    return (GlideRequestOptions) super.optionalFitCenter();
  }
  public GlideRequestOptions optionalCenterInside() {
    return (GlideRequestOptions) super.optionalCenterInside();
  }
  public GlideRequestOptions centerInside() {
    return (GlideRequestOptions) super.centerInside();
  }
  public GlideRequestOptions transform(com.bumptech.glide.load.Transformation<Bitmap> transform) {
    return (GlideRequestOptions) super.transform(transform);
  }
  @SafeVarargs public final GlideRequestOptions transform(com.bumptech.glide.load.Transformation<Bitmap>... transforms) {
    // Applies the transformations in the given order as one combined transformation.
    return (GlideRequestOptions) super.transform(transforms);
  }
  public GlideRequestOptions useAnimationPool() {
    return (GlideRequestOptions) super.useAnimationPool(true);
  }
  public GlideRequestOptions onlyRetrieveFromCache() {
    return (GlideRequestOptions) super.onlyRetrieveFromCache(true);
  }
  public GlideRequestOptions apply(com.bumptech.glide.request.BaseRequestOptions<?> other) {
    // Merges the other options into these, and values set in other take precedence over the
    // current ones.
    return (GlideRequestOptions) super.apply(other);
  }
  public GlideRequestOptions disallowHardwareConfig() {
    return (GlideRequestOptions) super.disallowHardwareConfig();
  }
  public GlideRequestOptions dontTransformOnLoad() {
    // Maps to dontTransform, which clears any transformations added so far.
    return (GlideRequestOptions) super.dontTransform();
  }
}
