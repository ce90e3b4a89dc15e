/*
 * Binds the header of a message card to the presenter: topic picture and name, the switching text,
 * the header layout, two time labels and the divider. unbind clears all seven fields and the
 * target, and only the first unbind succeeds. The header layout is taken as a plain View; the rest
 * are checked against their classes.
 */
package com.weltatix.jike.business.feed.ui.card.message.presenter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weltatix.jike.business.feed.ui.widget.TextSwitchView;
import com.weltatix.jike.core.click.view.NightView;

import io.belvinor.jellow.R;

public final class MessageHeadPresenter_ViewBinding implements Unbinder {
  private MessageHeadPresenter target;

  public MessageHeadPresenter_ViewBinding(MessageHeadPresenter target, View source) {
    this.target = target;

    target.ivTopicPic = Utils.findRequiredViewAsType(source, R.id.iv_topic_pic, "field 'ivTopicPic'", ImageView.class);
    target.tvTopic = Utils.findRequiredViewAsType(source, R.id.tv_topic, "field 'tvTopic'", TextView.class);
    target.tsContent = Utils.findRequiredViewAsType(source, R.id.ts_content, "field 'tsContent'", TextSwitchView.class);
    target.layMessageHeader = Utils.findRequiredView(source, R.id.lay_message_header, "field 'layMessageHeader'");
    // The id tv_title_time fills the field tvTimeInTopicDetail, so field and id names differ here.
    target.tvTimeInTopicDetail = Utils.findRequiredViewAsType(source, R.id.tv_title_time, "field 'tvTimeInTopicDetail'", TextView.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
    target.headerDivider = Utils.findRequiredViewAsType(source, R.id.header_divider, "field 'headerDivider'", NightView.class);
  }

  @Override
  public void unbind() {
    MessageHeadPresenter target = this.target;
    // A repeated unbind throws, because target is null after the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivTopicPic = null;
    target.tvTopic = null;
    target.tsContent = null;
    target.layMessageHeader = null;
    target.tvTimeInTopicDetail = null;
    target.tvTime = null;
    target.headerDivider = null;
  }
}
