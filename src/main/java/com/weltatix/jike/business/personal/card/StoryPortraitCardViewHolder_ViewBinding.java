/*
 * Binds the story portrait card's background image, unread count text and animated border on top
 * of the shadows and title bound by the base story binding.
 */
package com.weltatix.jike.business.personal.card;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;

import io.belvinor.jellow.R;

public final class StoryPortraitCardViewHolder_ViewBinding extends BaseStoryCardViewHolder_ViewBinding {
  private StoryPortraitCardViewHolder target;

  public StoryPortraitCardViewHolder_ViewBinding(StoryPortraitCardViewHolder target, View source) {
    super(target, source);

    this.target = target;

    target.ivBackground = Utils.findRequiredViewAsType(source, R.id.iv_background, "field 'ivBackground'", ImageView.class);
    target.tvUnreadCount = Utils.findRequiredViewAsType(source, R.id.tv_unread_count, "field 'tvUnreadCount'", TextView.class);
    // The border must be a LottieAnimationView in the inflated layout; any other class makes this
    // lookup throw.
    target.borderView = Utils.findRequiredViewAsType(source, R.id.border_view, "field 'borderView'",
        LottieAnimationView.class);
  }
}
