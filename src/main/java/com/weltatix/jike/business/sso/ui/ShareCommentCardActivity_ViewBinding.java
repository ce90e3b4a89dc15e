/*
 * Binds the comment card screen. It extends the shared card binding with the views for the
 * commenter's avatar and name, the comment text and optional reply text, and the bottom card with
 * its picture, icon, title and content. It also binds the comment picture. Each lookup is
 * required, so the layout must contain every one of these ids whether or not a given comment uses
 * them.
 */
package com.weltatix.jike.business.sso.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.weltatix.jike.widget.view.CropImageView;
import com.weltatix.jike.widget.view.badge.BadgeImageView;

import io.belvinor.jellow.R;

public final class ShareCommentCardActivity_ViewBinding extends ShareCardActivity_ViewBinding {
  private ShareCommentCardActivity target;

  public ShareCommentCardActivity_ViewBinding(ShareCommentCardActivity target, View source) {
    // The parent constructor runs first, so the shared card views are bound before this screen's
    // own; a missing id at either level aborts the whole binding with an exception.
    super(target, source);

    this.target = target;

    target.scrollView = Utils.findRequiredView(source, R.id.scroll_view, "field 'scrollView'");
    target.layContentContainer = Utils.findRequiredView(source, R.id.lay_content_container, "field 'layContentContainer'");
    // The avatar must be a BadgeImageView, not just any ImageView; a plain ImageView under
    // iv_avatar fails the type check here.
    target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'ivAvatar'", BadgeImageView.class);
    target.tvUsername = Utils.findRequiredViewAsType(source, R.id.tv_username, "field 'tvUsername'", TextView.class);
    target.layCommentContent = Utils.findRequiredView(source, R.id.lay_comment_content, "field 'layCommentContent'");
    target.tvCommentContent = Utils.findRequiredViewAsType(source, R.id.tv_comment_content, "field 'tvCommentContent'", TextView.class);
    target.layReplyComment = Utils.findRequiredView(source, R.id.lay_reply_comment, "field 'layReplyComment'");
    target.tvReplyCommentContent = Utils.findRequiredViewAsType(source, R.id.tv_reply_comment_content, "field 'tvReplyCommentContent'", TextView.class);
    target.layBottomCardContainer = Utils.findRequiredView(source, R.id.lay_bottom_card_container, "field 'layBottomCardContainer'");
    target.layMsgPic = Utils.findRequiredView(source, R.id.lay_msg_pic, "field 'layMsgPic'");
    target.ivMsgPic = Utils.findRequiredViewAsType(source, R.id.iv_msg_pic, "field 'ivMsgPic'", ImageView.class);
    target.ivMsgPicIcon = Utils.findRequiredViewAsType(source, R.id.iv_msg_pic_icon, "field 'ivMsgPicIcon'", ImageView.class);
    target.tvBottomCardTitle = Utils.findRequiredViewAsType(source, R.id.tv_bottom_card_title, "field 'tvBottomCardTitle'", TextView.class);
    target.tvBottomCardContent = Utils.findRequiredViewAsType(source, R.id.tv_bottom_card_content, "field 'tvBottomCardContent'", TextView.class);
    // The comment picture is bound as a CropImageView, so the layout must use that class under
    // iv_comment_pic.
    target.ivCommentPic = Utils.findRequiredViewAsType(source, R.id.iv_comment_pic, "field 'ivCommentPic'", CropImageView.class);
  }
}
