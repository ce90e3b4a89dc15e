/*
 * Binds the music card's container, picture container, play icon, content text and play count on
 * top of the base card views.
 */
package com.weltatix.jike.business.personal.card;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import io.belvinor.jellow.R;

public final class MusicPortraitCardViewHolder_ViewBinding extends BaseCardViewHolder_ViewBinding {
  private MusicPortraitCardViewHolder target;

  public MusicPortraitCardViewHolder_ViewBinding(MusicPortraitCardViewHolder target, View source) {
    // Runs the base lookups first, so the title, subtitle and optional icon are set before the
    // music-specific ones.
    super(target, source);

    this.target = target;

    // The container uses findRequiredView with no expected type; the other views below each name their class.
    target.layContainer = Utils.findRequiredView(source, R.id.lay_container, "field 'layContainer'");
    // findRequiredViewAsType checks the found view against the given class and throws
    // IllegalStateException naming the field on a mismatch.
    target.layPicContainer = Utils.findRequiredViewAsType(source, R.id.lay_pic_container, "field 'layPicContainer'", ViewGroup.class);
    target.ivMusicPlay = Utils.findRequiredViewAsType(source, R.id.iv_music_play, "field 'ivMusicPlay'", ImageView.class);
    target.tvMusicContent = Utils.findRequiredViewAsType(source, R.id.tv_music_content, "field 'tvMusicContent'", TextView.class);
    target.tvPlayCount = Utils.findRequiredViewAsType(source, R.id.tv_play_count, "field 'tvPlayCount'", TextView.class);
  }
}
