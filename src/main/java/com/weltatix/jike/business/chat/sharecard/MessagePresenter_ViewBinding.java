/*
 * Binds 24 views from source into fields of a MessagePresenter and releases them again. The
 * constructor looks each one up by id and writes it straight into the target's fields, so those
 * fields must be accessible from this class. unbind nulls the same 24 fields in the same order and
 * drops the target, so it may be called only once per binding.
 */
package com.weltatix.jike.business.chat.sharecard;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weltatix.jike.view.widget.SingleMultiMediaLayout;

import io.belvinor.jellow.R;

public final class MessagePresenter_ViewBinding implements Unbinder {
  private MessagePresenter target;

  /**
   * Binding fails on the first id missing from source and throws before the remaining fields are
   * set, so a layout must contain every id below to bind at all.
   */
  public MessagePresenter_ViewBinding(MessagePresenter target, View source) {
    this.target = target;

    // findRequiredView yields a plain View for fields used only as View; findRequiredViewAsType
    // also checks that the view is of the given class and casts it, failing if it is not.
    target.layUser = Utils.findRequiredView(source, R.id.lay_user, "field 'layUser'");
    target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'ivAvatar'", ImageView.class);
    target.tvScreenName = Utils.findRequiredViewAsType(source, R.id.tv_screen_name, "field 'tvScreenName'", TextView.class);
    target.tvAction = Utils.findRequiredViewAsType(source, R.id.tv_action, "field 'tvAction'", TextView.class);
    target.authorBelowDivider = Utils.findRequiredView(source, R.id.author_below_divider, "field 'authorBelowDivider'");
    target.layPic = Utils.findRequiredView(source, R.id.lay_pic, "field 'layPic'");
    target.ivPic = Utils.findRequiredViewAsType(source, R.id.iv_pic, "field 'ivPic'", ImageView.class);
    target.ivVideoIcon = Utils.findRequiredView(source, R.id.iv_video_icon, "field 'ivVideoIcon'");
    target.layAudio = Utils.findRequiredView(source, R.id.lay_audio, "field 'layAudio'");
    target.ivAudioBg = Utils.findRequiredViewAsType(source, R.id.iv_audio_bg, "field 'ivAudioBg'", ImageView.class);
    target.ivAudioPic = Utils.findRequiredViewAsType(source, R.id.iv_audio_pic, "field 'ivAudioPic'", ImageView.class);
    target.tvAudioTitle = Utils.findRequiredViewAsType(source, R.id.tv_audio_title, "field 'tvAudioTitle'", TextView.class);
    target.tvAudioAuthor = Utils.findRequiredViewAsType(source, R.id.tv_audio_author, "field 'tvAudioAuthor'", TextView.class);
    target.tvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tvContent'", TextView.class);
    target.layRefer = Utils.findRequiredView(source, R.id.lay_refer, "field 'layRefer'");
    // Unlike the other typed lookups, lay_media must be a SingleMultiMediaLayout rather than an
    // ImageView or TextView.
    target.layMedia = Utils.findRequiredViewAsType(source, R.id.lay_media, "field 'layMedia'", SingleMultiMediaLayout.class);
    target.ivReferPic = Utils.findRequiredViewAsType(source, R.id.iv_refer_pic, "field 'ivReferPic'", ImageView.class);
    target.tvReferContent = Utils.findRequiredViewAsType(source, R.id.tv_refer_content, "field 'tvReferContent'", TextView.class);
    target.referGroup = Utils.findRequiredView(source, R.id.refer_group, "field 'referGroup'");
    target.tvDeleted = Utils.findRequiredView(source, R.id.tv_deleted, "field 'tvDeleted'");
    target.contentOrReferBottomMargin = Utils.findRequiredView(source, R.id.content_or_refer_bottom_margin, "field 'contentOrReferBottomMargin'");
    target.topicTopDivider = Utils.findRequiredView(source, R.id.topic_top_divider, "field 'topicTopDivider'");
    target.layTopic = Utils.findRequiredView(source, R.id.lay_topic, "field 'layTopic'");
    target.tvTopic = Utils.findRequiredViewAsType(source, R.id.tv_topic, "field 'tvTopic'", TextView.class);
  }

  @Override
  public void unbind() {
    MessagePresenter target = this.target;
    // Fails on a second call because target was nulled on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Each field nulled here matches one bound in the constructor. A view added there needs a
    // matching line here, or the presenter keeps holding it after unbind.
    target.layUser = null;
    target.ivAvatar = null;
    target.tvScreenName = null;
    target.tvAction = null;
    target.authorBelowDivider = null;
    target.layPic = null;
    target.ivPic = null;
    target.ivVideoIcon = null;
    target.layAudio = null;
    target.ivAudioBg = null;
    target.ivAudioPic = null;
    target.tvAudioTitle = null;
    target.tvAudioAuthor = null;
    target.tvContent = null;
    target.layRefer = null;
    target.layMedia = null;
    target.ivReferPic = null;
    target.tvReferContent = null;
    target.referGroup = null;
    target.tvDeleted = null;
    target.contentOrReferBottomMargin = null;
    target.topicTopDivider = null;
    target.layTopic = null;
    target.tvTopic = null;
  }
}
