/*
 * Binds the bio editor's input field, remaining-count text, toolbar action text and tips text
 * after the superclass constructor has bound its own views.
 */
package com.weltatix.jike.business.personal.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.weltatix.jike.ui.activity.RgGenericActivity_ViewBinding;

import io.belvinor.jellow.R;

public final class EditBioActivity_ViewBinding extends RgGenericActivity_ViewBinding {
  private EditBioActivity target;

  public EditBioActivity_ViewBinding(EditBioActivity target, View source) {
    super(target, source);

    this.target = target;

    target.etInput = Utils.findRequiredViewAsType(source, R.id.et_input, "field 'etInput'", EditText.class);
    target.tvRemainCount = Utils.findRequiredViewAsType(source, R.id.tv_remain_count, "field 'tvRemainCount'", TextView.class);
    // tvSave is read from the shared tvToolbarAction id, so the toolbar layout must contain a
    // TextView with that id.
    target.tvSave = Utils.findRequiredViewAsType(source, R.id.tvToolbarAction, "field 'tvSave'", TextView.class);
    target.tvBioTips = Utils.findRequiredViewAsType(source, R.id.tv_bio_tips, "field 'tvBioTips'", TextView.class);
  }
}
