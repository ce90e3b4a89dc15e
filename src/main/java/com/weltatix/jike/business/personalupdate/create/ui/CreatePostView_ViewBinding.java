/*
 * Binds the post composer's container, editor and attachment-picker widgets, its hide checkbox and
 * its floating-tip views from the source view by id, and releases them on unbind. All thirteen
 * lookups are required, so the layout must provide each id with a view of the requested class, or
 * construction throws with the field's name. Unbind may run once; afterwards the view's fields are
 * null and the binder no longer references it.
 */
package com.weltatix.jike.business.personalupdate.create.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weltatix.jike.business.personalupdate.create.ui.widget.CreatePersonalUpdateLayout;
import com.weltatix.jike.business.personalupdate.create.ui.widget.LinkReferLayout;
import com.weltatix.jike.business.personalupdate.create.ui.widget.PoiPickerLayout;
import com.weltatix.jike.business.personalupdate.create.ui.widget.TopicPickerLayout;
import com.weltatix.jike.business.personalupdate.create.ui.widget.VideoPickerLayout;
import com.weltatix.jike.business.personalupdate.create.ui.widget.imagepick.ImagePickerRvLayout;
import com.weltatix.jike.business.question.ui.widget.QuestionPreviewLayout;

import io.belvinor.jellow.R;

public final class CreatePostView_ViewBinding implements Unbinder {
  private CreatePostView target;

  public CreatePostView_ViewBinding(CreatePostView target, View source) {
    this.target = target;

    target.layMain = Utils.findRequiredView(source, R.id.lay_main, "field 'layMain'");
    // Several field names differ from their ids, such as layCreatePu for
    // lay_create_personal_update; the id string, not the field name, selects the view.
    target.layCreatePu = Utils.findRequiredViewAsType(source, R.id.lay_create_personal_update, "field 'layCreatePu'", CreatePersonalUpdateLayout.class);
    target.layQuestionPreview = Utils.findRequiredViewAsType(source, R.id.lay_question_preview, "field 'layQuestionPreview'", QuestionPreviewLayout.class);
    // Each picker is requested as its own layout class, so the type check at bind time also
    // catches a layout that puts a different widget under one of these ids.
    target.layImageRvPicker = Utils.findRequiredViewAsType(source, R.id.lay_image_rv_picker, "field 'layImageRvPicker'", ImagePickerRvLayout.class);
    target.layLinkRefer = Utils.findRequiredViewAsType(source, R.id.lay_link_refer, "field 'layLinkRefer'", LinkReferLayout.class);
    target.layVideoPicker = Utils.findRequiredViewAsType(source, R.id.lay_video_picker, "field 'layVideoPicker'", VideoPickerLayout.class);
    target.layTopicPicker = Utils.findRequiredViewAsType(source, R.id.lay_topic_picker, "field 'layTopicPicker'", TopicPickerLayout.class);
    target.layPoiPicker = Utils.findRequiredViewAsType(source, R.id.lay_poi_picker, "field 'layPoiPicker'", PoiPickerLayout.class);
    target.cbHidePersonalUpdates = Utils.findRequiredViewAsType(source, R.id.cb_hide_personal_updates, "field 'cbHidePersonalUpdates'", CheckBox.class);
    // The tip group, its text and its close icon come from the float-tip ids; the group and the
    // close icon are untyped View fields.
    target.layTip = Utils.findRequiredView(source, R.id.lay_float_tip, "field 'layTip'");
    target.tvTip = Utils.findRequiredViewAsType(source, R.id.tv_float_tip, "field 'tvTip'", TextView.class);
    target.ivCloseTip = Utils.findRequiredView(source, R.id.iv_float_tip_close, "field 'ivCloseTip'");
    target.layAddExtra = Utils.findRequiredView(source, R.id.layAddExtra, "field 'layAddExtra'");
  }

  @Override
  public void unbind() {
    CreatePostView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layMain = null;
    target.layCreatePu = null;
    target.layQuestionPreview = null;
    target.layImageRvPicker = null;
    target.layLinkRefer = null;
    target.layVideoPicker = null;
    target.layTopicPicker = null;
    target.layPoiPicker = null;
    target.cbHidePersonalUpdates = null;
    target.layTip = null;
    target.tvTip = null;
    target.ivCloseTip = null;
    target.layAddExtra = null;
  }
}
