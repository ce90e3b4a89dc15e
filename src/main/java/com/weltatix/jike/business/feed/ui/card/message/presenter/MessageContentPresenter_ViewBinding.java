/*
 * Binds the content area of a message card to the presenter: the collapsible text, the view-source
 * label, the video layout, the picture grid and the media area. Each lookup requires its view to
 * exist in source with the stated class. unbind nulls the same five fields and then the target, so
 * it cannot run twice.
 */
package com.weltatix.jike.business.feed.ui.card.message.presenter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weltatix.jike.view.widget.CollapseTextView;
import com.weltatix.jike.view.widget.MediaAreaLayout;
import com.weltatix.jike.view.widget.VideoLayout;
import com.weltatix.jike.view.widget.grid.GridPicLayout;

import io.belvinor.jellow.R;

public final class MessageContentPresenter_ViewBinding implements Unbinder {
  private MessageContentPresenter target;

  public MessageContentPresenter_ViewBinding(MessageContentPresenter target, View source) {
    this.target = target;

    // Each view is cast to its custom widget class, so a layout that puts another view type at one
    // of these ids fails the lookup naming that field.
    target.ctvContent = Utils.findRequiredViewAsType(source, R.id.ctv_content, "field 'ctvContent'", CollapseTextView.class);
    target.tvViewSource = Utils.findRequiredViewAsType(source, R.id.tv_view_source, "field 'tvViewSource'", TextView.class);
    target.layVideo = Utils.findRequiredViewAsType(source, R.id.lay_video, "field 'layVideo'", VideoLayout.class);
    target.glPics = Utils.findRequiredViewAsType(source, R.id.gl_pics, "field 'glPics'", GridPicLayout.class);
    target.layMediaArea = Utils.findRequiredViewAsType(source, R.id.lay_media_area, "field 'layMediaArea'", MediaAreaLayout.class);
  }

  @Override
  public void unbind() {
    MessageContentPresenter target = this.target;
    // target is set to null on the first unbind, so a repeat call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ctvContent = null;
    target.tvViewSource = null;
    target.layVideo = null;
    target.glPics = null;
    target.layMediaArea = null;
  }
}
