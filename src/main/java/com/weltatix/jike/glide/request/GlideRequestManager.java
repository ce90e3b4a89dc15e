package com.weltatix.jike.glide.request;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.e_2;

/**
 * Request manager that produces GlideRequestBuilder instances so loads start from the typed
 * builder.
 */
public class GlideRequestManager extends com.bumptech.glide.l {
  @Override public com.bumptech.glide.k a(Class resourceClass) {
    return asType(resourceClass);
  }
  @Override public com.bumptech.glide.k c() {
    return asBitmap();
  }
  public GlideRequestManager(e_2 glide, com.bumptech.glide.c.h lifecycle, com.bumptech.glide.c.m requestManagerTreeNode, Context context) {
    super(glide,lifecycle,requestManagerTreeNode,context);
  }
  public <ResourceType> GlideRequestBuilder<ResourceType> asType(
      Class<ResourceType> resourceClass) {
    // Passes the inherited fields a and b straight into the builder constructor.
    return new GlideRequestBuilder<>(a, this, resourceClass, b);
  }
  public GlideRequestBuilder<Bitmap> asBitmap() {
    // The cast works only because c() routes to asType, which builds a GlideRequestBuilder.
    return (GlideRequestBuilder<Bitmap>) super.c();
  }
  @Override protected void a(com.bumptech.glide.request.h requestOptions) {
    // Options that are not already a GlideRequestOptions are copied into a new one, so the stored
    // options always have this type.
    if (requestOptions instanceof GlideRequestOptions) {
      super.a(requestOptions);
    } else {
      super.a(new GlideRequestOptions().apply(requestOptions));
    }
  }
}
