/*
 * Wires nine views of a PostsAppBarPresenter from one source view and releases them in unbind. The
 * views are the app bar root, a notification entry with its count and icon, an animated tab title,
 * camera, avatar, search and a shimmer loading layer. Every lookup is required, so the source must
 * contain all nine ids. The first id that is missing or of the wrong class aborts construction
 * with an exception naming that field. Because fields are assigned one at a time, a failure
 * partway leaves the earlier fields already set on the presenter.
 */
package com.weltatix.jike.business.personalupdate.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.weltatix.jike.widget.view.shimmer.ShimmerFrameLayout;

import io.belvinor.jellow.R;

public final class PostsAppBarPresenter_ViewBinding implements Unbinder {
  private PostsAppBarPresenter target;

  public PostsAppBarPresenter_ViewBinding(PostsAppBarPresenter target, View source) {
    this.target = target;

    // The four plain-View fields here (layAppBar, layNotificationEntry, ivCamera and ivSearch) are
    // checked only for presence. The other five must also match their declared class.
    target.layAppBar = Utils.findRequiredView(source, R.id.lay_app_bar, "field 'layAppBar'");
    target.layNotificationEntry = Utils.findRequiredView(source, R.id.lay_notification_entry, "field 'layNotificationEntry'");
    target.tvNotificationCount = Utils.findRequiredViewAsType(source, R.id.tv_notification_count, "field 'tvNotificationCount'", TextView.class);
    target.ivNotificationIcon = Utils.findRequiredViewAsType(source, R.id.iv_notification_icon, "field 'ivNotificationIcon'", ImageView.class);
    // Requires a Lottie LottieAnimationView at this id, so the layout must declare that view class
    // or a subclass of it.
    target.lavTabTitle = Utils.findRequiredViewAsType(source, R.id.lav_tab_title, "field 'lavTabTitle'", LottieAnimationView.class);
    target.ivCamera = Utils.findRequiredView(source, R.id.iv_camera, "field 'ivCamera'");
    target.ivNewPersonalUpdateAvatar = Utils.findRequiredViewAsType(source, R.id.iv_new_personal_update_avatar, "field 'ivNewPersonalUpdateAvatar'", ImageView.class);
    target.ivSearch = Utils.findRequiredView(source, R.id.iv_search, "field 'ivSearch'");
    target.layShimmerLoading = Utils.findRequiredViewAsType(source, R.id.lay_shimmer_loading, "field 'layShimmerLoading'", ShimmerFrameLayout.class);
  }

  @Override
  public void unbind() {
    PostsAppBarPresenter target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Clears all nine fields in the same order they were bound.
    target.layAppBar = null;
    target.layNotificationEntry = null;
    target.tvNotificationCount = null;
    target.ivNotificationIcon = null;
    target.lavTabTitle = null;
    target.ivCamera = null;
    target.ivNewPersonalUpdateAvatar = null;
    target.ivSearch = null;
    target.layShimmerLoading = null;
  }
}
