package com.weltatix.jike.glide.request;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.e_2;

/**
 * Typed wrapper over Glide's request builder. Letter-named overrides forward to named methods,
 * which call super and cast back so chaining keeps TranscodeType. The letter-to-name mapping
 * differs from GlideRequestOptions: here g() maps to optionalCenterCrop and not centerCrop, so
 * keep each pair matched to its own superclass.
 */
public class GlideRequestBuilder<TranscodeType> extends com.bumptech.glide.k implements Cloneable{
  @Override public com.bumptech.glide.k a() {
    return copyBuilder();
  }
  @Override public com.bumptech.glide.k a(com.bumptech.glide.k thumbnailRequest) {
    return thumbnail(thumbnailRequest);
  }
  @Override public com.bumptech.glide.k a(com.bumptech.glide.m options) {
    return transition(options);
  }
  /**
   * This a and b(other) both route to apply, which calls super.a(other).
   */
  @Override public com.bumptech.glide.k a(com.bumptech.glide.request.a_2 other) {
    return apply(other);
  }
  @Override public com.bumptech.glide.k a(com.bumptech.glide.request.g listener) {
    return listener(listener);
  }
  @Override public com.bumptech.glide.k a(Integer resourceId) {
    return load(resourceId);
  }
  @Override public com.bumptech.glide.k a(Object model) {
    return load(model);
  }
  @Override public com.bumptech.glide.k a(String model) {
    return load(model);
  }
  @Override public com.bumptech.glide.request.a_2 a(float sizeMultiplier) {
    return thumbnailScale(sizeMultiplier);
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
  /**
   * b(listener) adds another listener, while a(listener) goes to listener(), which calls super.a.
   */
  @Override public com.bumptech.glide.k b(com.bumptech.glide.request.g listener) {
    return addListener(listener);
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
   * Cloning goes through copyBuilder, so a clone keeps this subclass type.
   */
  @Override public Object clone() {
    return copyBuilder();
  }
  @Override public com.bumptech.glide.request.a_2 d() {
    return copyBuilder();
  }
  @Override public com.bumptech.glide.request.a_2 g() {
    return optionalCenterCrop();
  }
  @Override public com.bumptech.glide.request.a_2 h() {
    return optionalFitCenter();
  }
  @Override public com.bumptech.glide.request.a_2 i() {
    return optionalCenterInside();
  }
  @Override public com.bumptech.glide.request.a_2 j() {
    return centerInside();
  }
  @Override public com.bumptech.glide.request.a_2 k() {
    return useAnimationPool();
  }
  @Override public com.bumptech.glide.request.a_2 l() {
    return onlyRetrieveFromCache();
  }
  @Override public com.bumptech.glide.request.a_2 m() {
    return disallowHardwareConfig();
  }
  @Override public com.bumptech.glide.request.a_2 n() {
    return dontTransformOnLoad();
  }
  /**
   * Package-private, so builders are only created by GlideRequestManager in this package.
   */
  GlideRequestBuilder(e_2 glide, com.bumptech.glide.l requestManager, Class<TranscodeType> transcodeClass, Context context) {
    super(glide,requestManager,transcodeClass,context);
  }
  /**
   * Maps to super.a(float), which here sets a thumbnail scale rather than a size multiplier.
   */
  public GlideRequestBuilder<TranscodeType> thumbnailScale(float sizeMultiplier) {
    return (GlideRequestBuilder<TranscodeType>) super.a(sizeMultiplier);
  }
  public GlideRequestBuilder<TranscodeType> useAnimation(boolean flag) {
    return (GlideRequestBuilder<TranscodeType>) super.a(flag);
  }
  @SuppressWarnings("unchecked") public GlideRequestBuilder<TranscodeType> diskCacheStrategy(com.bumptech.glide.load.engine.j diskCacheStrategy) {
    return (GlideRequestBuilder<TranscodeType>) super.a(diskCacheStrategy);
  }
  @SuppressWarnings("unchecked") public GlideRequestBuilder<TranscodeType> priority(com.bumptech.glide.i priority) {
    return (GlideRequestBuilder<TranscodeType>) super.a(priority);
  }
  @SuppressWarnings("unchecked") public GlideRequestBuilder<TranscodeType> placeholder(Drawable drawable) {
    return (GlideRequestBuilder<TranscodeType>) super.a(drawable);
  }
  @SuppressWarnings("unchecked") public GlideRequestBuilder<TranscodeType> placeholderResId(int i) {
    return (GlideRequestBuilder<TranscodeType>) super.a(i);
  }
  @SuppressWarnings("unchecked") public GlideRequestBuilder<TranscodeType> fallbackResId(int i) {
    return (GlideRequestBuilder<TranscodeType>) super.b(i);
  }
  @SuppressWarnings("unchecked") public GlideRequestBuilder<TranscodeType> onlyRetrieveFromCacheFlag(boolean flag) {
    return (GlideRequestBuilder<TranscodeType>) super.b(flag);
  }
  @SuppressWarnings("unchecked") public GlideRequestBuilder<TranscodeType> override(int width,int height) {
    return (GlideRequestBuilder<TranscodeType>) super.c(width,height);
  }
  @SuppressWarnings("unchecked") public GlideRequestBuilder<TranscodeType> timeout(int i) {
    return (GlideRequestBuilder<TranscodeType>) super.c(i);
  }
  @SuppressWarnings("unchecked") public GlideRequestBuilder<TranscodeType> encodeFormat(com.bumptech.glide.load.f format) {
    return (GlideRequestBuilder<TranscodeType>) super.a(format);
  }
  @SuppressWarnings("unchecked") public <Y> GlideRequestBuilder<TranscodeType> set(com.bumptech.glide.load.h<Y> option,Y value) {
    return (GlideRequestBuilder<TranscodeType>) super.a(option,value);
  }
  @SuppressWarnings("unchecked") public GlideRequestBuilder<TranscodeType> resourceClass(Class<?> aClass) {
    return (GlideRequestBuilder<TranscodeType>) super.a(aClass);
  }
  @SuppressWarnings("unchecked") public GlideRequestBuilder<TranscodeType> decodeFormat(com.bumptech.glide.load.b_2 decodeFormat) {
    return (GlideRequestBuilder<TranscodeType>) super.a(decodeFormat);
  }
  @SuppressWarnings("unchecked") public GlideRequestBuilder<TranscodeType> optionalCenterCrop() {
    return (GlideRequestBuilder<TranscodeType>) super.g();
  }
  @SuppressWarnings("unchecked") public GlideRequestBuilder<TranscodeType> downsample(com.bumptech.glide.load.resource.a.j downsample) {
    return (GlideRequestBuilder<TranscodeType>) super.a(downsample);
  }
  @SuppressWarnings("unchecked") public GlideRequestBuilder<TranscodeType> optionalFitCenter() {
    return (GlideRequestBuilder<TranscodeType>) super.h();
  }
  @SuppressWarnings("unchecked") public GlideRequestBuilder<TranscodeType> optionalCenterInside() {
    return (GlideRequestBuilder<TranscodeType>) super.i();
  }
  @SuppressWarnings("unchecked") public GlideRequestBuilder<TranscodeType> centerInside() {
    return (GlideRequestBuilder<TranscodeType>) super.j();
  }
  @SuppressWarnings("unchecked") public GlideRequestBuilder<TranscodeType> useAnimationPool() {
    return (GlideRequestBuilder<TranscodeType>) super.k();
  }
  @SuppressWarnings("unchecked") public GlideRequestBuilder<TranscodeType> onlyRetrieveFromCache() {
    return (GlideRequestBuilder<TranscodeType>) super.l();
  }
  public GlideRequestBuilder<TranscodeType> transform(com.bumptech.glide.load.l<Bitmap> transform) {
    return (GlideRequestBuilder<TranscodeType>) super.a(transform);
  }
  public GlideRequestBuilder<TranscodeType> transform(com.bumptech.glide.load.l<Bitmap>... transforms) {
    return (GlideRequestBuilder<TranscodeType>) super.a(transforms);
  }
  @SuppressWarnings("unchecked") public GlideRequestBuilder<TranscodeType> disallowHardwareConfig() {
    return (GlideRequestBuilder<TranscodeType>) super.m();
  }
  @SuppressWarnings("unchecked") public GlideRequestBuilder<TranscodeType> dontTransformOnLoad() {
    return (GlideRequestBuilder<TranscodeType>) super.n();
  }
  @SuppressWarnings("unchecked") public GlideRequestBuilder<TranscodeType> apply(com.bumptech.glide.request.a_2<?> other) {
    return (GlideRequestBuilder<TranscodeType>) super.a(other);
  }
  @SuppressWarnings("unchecked") public GlideRequestBuilder<TranscodeType> transition(com.bumptech.glide.m<?,? super TranscodeType> options) {
    return (GlideRequestBuilder<TranscodeType>) super.a(options);
  }
  public GlideRequestBuilder<TranscodeType> listener(com.bumptech.glide.request.g<TranscodeType> listener) {
    return (GlideRequestBuilder<TranscodeType>) super.a(listener);
  }
  public GlideRequestBuilder<TranscodeType> addListener(com.bumptech.glide.request.g<TranscodeType> listener) {
    return (GlideRequestBuilder<TranscodeType>) super.b(listener);
  }
  public GlideRequestBuilder<TranscodeType> thumbnail(com.bumptech.glide.k<TranscodeType> thumbnailRequest) {
    return (GlideRequestBuilder<TranscodeType>) super.a(thumbnailRequest);
  }
  public GlideRequestBuilder<TranscodeType> load(Object model) {
    return (GlideRequestBuilder<TranscodeType>) super.a(model);
  }
  public GlideRequestBuilder<TranscodeType> load(String model) {
    return (GlideRequestBuilder<TranscodeType>) super.a(model);
  }
  public GlideRequestBuilder<TranscodeType> load(Integer resourceId) {
    return (GlideRequestBuilder<TranscodeType>) super.a(resourceId);
  }
  /**
   * The transition, listener, thumbnail, load and copy methods above call the builder-level a and
   * b overloads of com.bumptech.glide.k.
   */
  public GlideRequestBuilder<TranscodeType> copyBuilder() {
    return (GlideRequestBuilder<TranscodeType>) super.a();
  }
}
