/*
 * Static wrappers over Glide that cast each request manager to GlideRequestManager, so callers get
 * the app's typed request builders without casting.
 */
package com.weltatix.jike.glide.request;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

/**
 * The app's Glide entry point: the request managers it hands out are GlideRequestManager, built by
 * the app module's request manager factory.
 */
public final class RgGlideApp {

  private RgGlideApp() {
  }

  public static Glide get(Context context) {
    return Glide.get(context);
  }

  public static GlideRequestManager with(Context context) {
    // The cast throws ClassCastException if Glide was set up with a factory that builds another
    // RequestManager type.
    return (GlideRequestManager) Glide.with(context);
  }

  public static GlideRequestManager with(Fragment fragment) {
    return (GlideRequestManager) Glide.with(fragment);
  }

  public static GlideRequestManager with(View view) {
    return (GlideRequestManager) Glide.with(view);
  }
}
