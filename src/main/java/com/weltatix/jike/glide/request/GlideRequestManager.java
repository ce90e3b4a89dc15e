/*
 * Makes each builder from this manager's as() a GlideRequestBuilder, and each stored default
 * options object a GlideRequestOptions. asType passes the manager itself to the builder as its
 * request manager.
 */
package com.weltatix.jike.glide.request;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;

public class GlideRequestManager extends com.bumptech.glide.RequestManager {
  /**
   * Overriding as() narrows its return type, so any inherited path that builds through as() yields
   * a GlideRequestBuilder.
   */
  @Override public <ResourceType> GlideRequestBuilder<ResourceType> as(Class<ResourceType> resourceClass) {
    return asType(resourceClass);
  }
  public GlideRequestManager(Glide glide, com.bumptech.glide.manager.Lifecycle lifecycle, com.bumptech.glide.manager.RequestManagerTreeNode requestManagerTreeNode, Context context) {
    super(glide,lifecycle,requestManagerTreeNode,context);
  }
  public <ResourceType> GlideRequestBuilder<ResourceType> asType(
      Class<ResourceType> resourceClass) {
    // Passes the inherited glide and context straight into the builder constructor.
    return new GlideRequestBuilder<>(glide, this, resourceClass, context);
  }
  @Override public GlideRequestBuilder<Bitmap> asBitmap() {
    // The cast works only because asBitmap() routes to as(), which builds a GlideRequestBuilder.
    return (GlideRequestBuilder<Bitmap>) super.asBitmap();
  }
  @Override protected void setRequestOptions(com.bumptech.glide.request.RequestOptions requestOptions) {
    // Options already of the subclass are stored as they are. Any other RequestOptions are applied
    // onto a fresh GlideRequestOptions, so the stored options are always the subclass.
    if (requestOptions instanceof GlideRequestOptions) {
      super.setRequestOptions(requestOptions);
    } else {
      super.setRequestOptions(new GlideRequestOptions().apply(requestOptions));
    }
  }
}
