/*
 * Wires the music card views of a ShareUgcMusicPresenter from one root view and sets them back to
 * null in unbind. These include the disk layout, cover, micro cover and cover mask, title, divider
 * line and author. The constructor stops at the first missing or wrongly typed view, and unbind
 * can run only once.
 */
package com.weltatix.jike.business.sso.ui.ugc;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.belvinor.jellow.R;

public final class ShareUgcMusicPresenter_ViewBinding implements Unbinder {
  private ShareUgcMusicPresenter target;

  public ShareUgcMusicPresenter_ViewBinding(ShareUgcMusicPresenter target, View source) {
    this.target = target;

    // layMusic, layMusicDisk, ivMusicCoverMask and musicLine are untyped View lookups. The two
    // cover images must be ImageView, and the title and author must be TextView, or the
    // constructor throws.
    target.layMusic = Utils.findRequiredView(source, R.id.lay_music, "field 'layMusic'");
    target.layMusicDisk = Utils.findRequiredView(source, R.id.lay_music_disk, "field 'layMusicDisk'");
    target.ivMusicCover = Utils.findRequiredViewAsType(source, R.id.iv_music_cover, "field 'ivMusicCover'", ImageView.class);
    target.ivMusicMicroCover = Utils.findRequiredViewAsType(source, R.id.iv_music_micro_cover, "field 'ivMusicMicroCover'", ImageView.class);
    target.ivMusicCoverMask = Utils.findRequiredView(source, R.id.iv_music_cover_mask, "field 'ivMusicCoverMask'");
    target.tvMusicTitle = Utils.findRequiredViewAsType(source, R.id.tv_music_title, "field 'tvMusicTitle'", TextView.class);
    target.musicLine = Utils.findRequiredView(source, R.id.music_line, "field 'musicLine'");
    target.tvMusicAuthor = Utils.findRequiredViewAsType(source, R.id.tv_music_author, "field 'tvMusicAuthor'", TextView.class);
  }

  @Override
  public void unbind() {
    ShareUgcMusicPresenter target = this.target;
    // Clearing target before the fields makes a second unbind throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layMusic = null;
    target.layMusicDisk = null;
    target.ivMusicCover = null;
    target.ivMusicMicroCover = null;
    target.ivMusicCoverMask = null;
    target.tvMusicTitle = null;
    target.musicLine = null;
    target.tvMusicAuthor = null;
  }
}
