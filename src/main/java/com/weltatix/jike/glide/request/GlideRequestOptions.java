package com.weltatix.jike.glide.request;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * Typed wrapper over Glide's request options. Each single-letter override forwards to a named
 * method, and each named method calls the matching super method and casts the result back, so
 * chained calls keep this type.
 */
public final class GlideRequestOptions extends com.bumptech.glide.request.h implements Cloneable{
  @Override public com.bumptech.glide.request.a_2 a(float sizeMultiplier) {
    return sizeMultiplier(sizeMultiplier);
  }
  @Override public com.bumptech.glide.request.a_2 a(int i) {
    return placeholderResId(i);
  }
  @Override public com.bumptech.glide.request.a_2 a(Drawable drawable) {
    return placeholder(drawable);
  }
  @Override public com.bumptech.glide.request.a_2 a(com.bumptech.glide.i priority) {
    return priority(priority);
  }
  @Override public com.bumptech.glide.request.a_2 a(com.bumptech.glide.load.b_2 decodeFormat) {
    return decodeFormat(decodeFormat);
  }
  @Override public com.bumptech.glide.request.a_2 a(com.bumptech.glide.load.engine.j diskCacheStrategy) {
    return diskCacheStrategy(diskCacheStrategy);
  }
  @Override public com.bumptech.glide.request.a_2 a(com.bumptech.glide.load.f format) {
    return encodeFormat(format);
  }
  @Override public com.bumptech.glide.request.a_2 a(com.bumptech.glide.load.h option, Object value) {
    return set(option, value);
  }
  @Override public com.bumptech.glide.request.a_2 a(com.bumptech.glide.load.l transform) {
    return transform(transform);
  }
  @Override public com.bumptech.glide.request.a_2 a(com.bumptech.glide.load.resource.a.j downsample) {
    return downsample(downsample);
  }
  @Override public com.bumptech.glide.request.a_2 a(Class aClass) {
    return resourceClass(aClass);
  }
  @Override public com.bumptech.glide.request.a_2 a(boolean flag) {
    return useAnimation(flag);
  }
  @Override public com.bumptech.glide.request.a_2 a(com.bumptech.glide.load.l[] transforms) {
    return transform(transforms);
  }
  @Override public com.bumptech.glide.request.a_2 b(int i) {
    return fallbackResId(i);
  }
  @Override public com.bumptech.glide.request.a_2 b(com.bumptech.glide.request.a_2 other) {
    return apply(other);
  }
  @Override public com.bumptech.glide.request.a_2 b(boolean flag) {
    return onlyRetrieveFromCacheFlag(flag);
  }
  @Override public com.bumptech.glide.request.a_2 c(int i) {
    return timeout(i);
  }
  @Override public com.bumptech.glide.request.a_2 c(int width, int height) {
    return override(width, height);
  }
  /**
   * Cloning goes through copyOptions, so a clone is also a GlideRequestOptions.
   */
  @Override public Object clone() {
    return copyOptions();
  }
  @Override public com.bumptech.glide.request.a_2 d() {
    return copyOptions();
  }
  @Override public com.bumptech.glide.request.a_2 g() {
    return centerCrop();
  }
  @Override public com.bumptech.glide.request.a_2 h() {
    return fitCenter();
  }
  @Override public com.bumptech.glide.request.a_2 i() {
    return optionalCenterCrop();
  }
  @Override public com.bumptech.glide.request.a_2 j() {
    return optionalFitCenter();
  }
  @Override public com.bumptech.glide.request.a_2 k() {
    return optionalCenterInside();
  }
  @Override public com.bumptech.glide.request.a_2 l() {
    return centerInside();
  }
  @Override public com.bumptech.glide.request.a_2 m() {
    return useAnimationPool();
  }
  @Override public com.bumptech.glide.request.a_2 n() {
    return onlyRetrieveFromCache();
  }
  @Override public com.bumptech.glide.request.a_2 o() {
    return disallowHardwareConfig();
  }
  @Override public com.bumptech.glide.request.a_2 p() {
    return dontTransformOnLoad();
  }
  /**
   * Each cast below holds only if the super call returns this object or a copy of this class.
   */
  public GlideRequestOptions sizeMultiplier(float sizeMultiplier) {
    return (GlideRequestOptions) super.a(sizeMultiplier);
  }
  public GlideRequestOptions useAnimation(boolean flag) {
    return (GlideRequestOptions) super.a(flag);
  }
  public GlideRequestOptions diskCacheStrategy(com.bumptech.glide.load.engine.j diskCacheStrategy) {
    return (GlideRequestOptions) super.a(diskCacheStrategy);
  }
  public GlideRequestOptions priority(com.bumptech.glide.i priority) {
    return (GlideRequestOptions) super.a(priority);
  }
  public GlideRequestOptions placeholder(Drawable drawable) {
    return (GlideRequestOptions) super.a(drawable);
  }
  public GlideRequestOptions placeholderResId(int i) {
    return (GlideRequestOptions) super.a(i);
  }
  public GlideRequestOptions fallbackResId(int i) {
    return (GlideRequestOptions) super.b(i);
  }
  public GlideRequestOptions onlyRetrieveFromCacheFlag(boolean flag) {
    return (GlideRequestOptions) super.b(flag);
  }
  public GlideRequestOptions override(int width,int height) {
    return (GlideRequestOptions) super.c(width,height);
  }
  public GlideRequestOptions timeout(int i) {
    return (GlideRequestOptions) super.c(i);
  }
  public GlideRequestOptions encodeFormat(com.bumptech.glide.load.f format) {
    return (GlideRequestOptions) super.a(format);
  }
  public GlideRequestOptions copyOptions() {
    return (GlideRequestOptions) super.d();
  }
  public <Y> GlideRequestOptions set(com.bumptech.glide.load.h<Y> option,Y value) {
    return (GlideRequestOptions) super.a(option,value);
  }
  public GlideRequestOptions resourceClass(Class<?> aClass) {
    return (GlideRequestOptions) super.a(aClass);
  }
  public GlideRequestOptions decodeFormat(com.bumptech.glide.load.b_2 decodeFormat) {
    return (GlideRequestOptions) super.a(decodeFormat);
  }
  public GlideRequestOptions centerCrop() {
    return (GlideRequestOptions) super.g();
  }
  public GlideRequestOptions downsample(com.bumptech.glide.load.resource.a.j downsample) {
    return (GlideRequestOptions) super.a(downsample);
  }
  public GlideRequestOptions fitCenter() {
    return (GlideRequestOptions) super.h();
  }
  public GlideRequestOptions optionalCenterCrop() {
    return (GlideRequestOptions) super.i();
  }
  public GlideRequestOptions optionalFitCenter() {
    return (GlideRequestOptions) super.j();
  }
  public GlideRequestOptions optionalCenterInside() {
    return (GlideRequestOptions) super.k();
  }
  public GlideRequestOptions centerInside() {
    return (GlideRequestOptions) super.l();
  }
  public GlideRequestOptions transform(com.bumptech.glide.load.l<Bitmap> transform) {
    return (GlideRequestOptions) super.a(transform);
  }
  @SafeVarargs public final GlideRequestOptions transform(com.bumptech.glide.load.l<Bitmap>... transforms) {
    return (GlideRequestOptions) super.a(transforms);
  }
  public GlideRequestOptions useAnimationPool() {
    return (GlideRequestOptions) super.m();
  }
  public GlideRequestOptions onlyRetrieveFromCache() {
    return (GlideRequestOptions) super.n();
  }
  public GlideRequestOptions apply(com.bumptech.glide.request.a_2<?> other) {
    return (GlideRequestOptions) super.b(other);
  }
  public GlideRequestOptions disallowHardwareConfig() {
    return (GlideRequestOptions) super.o();
  }
  public GlideRequestOptions dontTransformOnLoad() {
    return (GlideRequestOptions) super.p();
  }
}
