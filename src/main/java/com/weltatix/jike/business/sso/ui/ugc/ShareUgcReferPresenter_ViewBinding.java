/*
 * Binds the views a ShareUgcReferPresenter uses to show referenced content: the refer container,
 * comment and reply-comment text, comment picture, refer cell, message-refer and link-info
 * layouts, and time. All are looked up in one root view, and unbind nulls them. Any missing ID or
 * wrong class aborts construction with an exception naming the field. A second unbind throws.
 */
package com.weltatix.jike.business.sso.ui.ugc;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weltatix.jike.business.feed.ui.widget.LinkInfoLayout;
import com.weltatix.jike.view.widget.refer.MessageReferLayout;
import com.weltatix.jike.widget.view.CropImageView;

import io.belvinor.jellow.R;

public final class ShareUgcReferPresenter_ViewBinding implements Unbinder {
  private ShareUgcReferPresenter target;

  public ShareUgcReferPresenter_ViewBinding(ShareUgcReferPresenter target, View source) {
    this.target = target;

    // layContainerRefer, layReferReplyComment and layContainerReferCell are plain View lookups, so
    // only their presence is checked.
    target.layContainerRefer = Utils.findRequiredView(source, R.id.lay_container_refer, "field 'layContainerRefer'");
    target.tvReferCommentContent = Utils.findRequiredViewAsType(source, R.id.tv_refer_comment_content, "field 'tvReferCommentContent'", TextView.class);
    target.layReferReplyComment = Utils.findRequiredView(source, R.id.lay_refer_reply_comment, "field 'layReferReplyComment'");
    target.tvReferReplyCommentContent = Utils.findRequiredViewAsType(source, R.id.tv_refer_reply_comment_content, "field 'tvReferReplyCommentContent'", TextView.class);
    target.ivReferCommentPic = Utils.findRequiredViewAsType(source, R.id.iv_refer_comment_pic, "field 'ivReferCommentPic'", CropImageView.class);
    target.layContainerReferCell = Utils.findRequiredView(source, R.id.lay_container_refer_cell, "field 'layContainerReferCell'");
    // layMessageRefer and layLinkInfo must be MessageReferLayout and LinkInfoLayout, and
    // ivReferCommentPic above must be CropImageView. findRequiredViewAsType throws if the layout
    // uses any other class.
    target.layMessageRefer = Utils.findRequiredViewAsType(source, R.id.lay_message_refer, "field 'layMessageRefer'", MessageReferLayout.class);
    target.layLinkInfo = Utils.findRequiredViewAsType(source, R.id.lay_link_info, "field 'layLinkInfo'", LinkInfoLayout.class);
    target.tvReferTime = Utils.findRequiredViewAsType(source, R.id.tv_refer_time, "field 'tvReferTime'", TextView.class);
  }

  @Override
  public void unbind() {
    ShareUgcReferPresenter target = this.target;
    // this.target is nulled before the fields, so a repeat unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layContainerRefer = null;
    target.tvReferCommentContent = null;
    target.layReferReplyComment = null;
    target.tvReferReplyCommentContent = null;
    target.ivReferCommentPic = null;
    target.layContainerReferCell = null;
    target.layMessageRefer = null;
    target.layLinkInfo = null;
    target.tvReferTime = null;
  }
}
