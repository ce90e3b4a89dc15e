/*
 * Binds the school chooser's container, three PersonalInfoLayout rows for school, major and year,
 * a privacy radio group with its two buttons, the toolbar action and a delete group, after the
 * superclass constructor. Any missing id or wrong class throws IllegalStateException naming the
 * field.
 */
package com.weltatix.jike.business.personal.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.weltatix.jike.business.personal.widget.PersonalInfoLayout;
import com.weltatix.jike.ui.activity.RgGenericActivity_ViewBinding;

import io.belvinor.jellow.R;

public final class SchoolChooserActivity_ViewBinding extends RgGenericActivity_ViewBinding {
  private SchoolChooserActivity target;

  public SchoolChooserActivity_ViewBinding(SchoolChooserActivity target, View source) {
    super(target, source);

    this.target = target;

    target.mLayContainer = Utils.findRequiredViewAsType(source, R.id.lay_container, "field 'mLayContainer'", ViewGroup.class);
    target.mLaySchool = Utils.findRequiredViewAsType(source, R.id.lay_school, "field 'mLaySchool'", PersonalInfoLayout.class);
    target.mLayMajor = Utils.findRequiredViewAsType(source, R.id.lay_major, "field 'mLayMajor'", PersonalInfoLayout.class);
    target.mLayYear = Utils.findRequiredViewAsType(source, R.id.lay_year, "field 'mLayYear'", PersonalInfoLayout.class);
    // The two radio buttons and their group are bound as separate fields; the layout, not this
    // code, decides which buttons belong to the group.
    target.mRbPublic = Utils.findRequiredViewAsType(source, R.id.rb_public, "field 'mRbPublic'", RadioButton.class);
    target.mRbAlumniOnly = Utils.findRequiredViewAsType(source, R.id.rb_alumni_only, "field 'mRbAlumniOnly'", RadioButton.class);
    target.mRgPrivacyType = Utils.findRequiredViewAsType(source, R.id.rg_privacy_type, "field 'mRgPrivacyType'", RadioGroup.class);
    // Uses the shared tvToolbarAction id, which must hold a TextView.
    target.mTvToolbarAction = Utils.findRequiredViewAsType(source, R.id.tvToolbarAction, "field 'mTvToolbarAction'", TextView.class);
    target.mLayDeleteSchool = Utils.findRequiredViewAsType(source, R.id.lay_delete_school, "field 'mLayDeleteSchool'", ViewGroup.class);
  }
}
