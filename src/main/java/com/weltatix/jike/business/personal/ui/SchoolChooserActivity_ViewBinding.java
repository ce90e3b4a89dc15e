package com.weltatix.jike.business.personal.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.a.b_2;

import com.weltatix.jike.business.personal.widget.PersonalInfoLayout;
import com.weltatix.jike.ui.activity.RgGenericActivity_ViewBinding;

import io.belvinor.jellow.R;

/**
 * Binds the school, major and year rows, the privacy radio group with its two buttons, the toolbar
 * action and the delete row, after the base activity bindings.
 */
public final class SchoolChooserActivity_ViewBinding extends RgGenericActivity_ViewBinding {
  private SchoolChooserActivity target;

  public SchoolChooserActivity_ViewBinding(SchoolChooserActivity target, View source) {
    super(target, source);

    this.target = target;

    target.mLayContainer = b_2.b(source, R.id.lay_container, "field 'mLayContainer'", ViewGroup.class);
    target.mLaySchool = b_2.b(source, R.id.lay_school, "field 'mLaySchool'", PersonalInfoLayout.class);
    target.mLayMajor = b_2.b(source, R.id.lay_major, "field 'mLayMajor'", PersonalInfoLayout.class);
    target.mLayYear = b_2.b(source, R.id.lay_year, "field 'mLayYear'", PersonalInfoLayout.class);
    // The two radio buttons and their RadioGroup are bound one by one, each checked against its
    // own type.
    target.mRbPublic = b_2.b(source, R.id.rb_public, "field 'mRbPublic'", RadioButton.class);
    target.mRbAlumniOnly = b_2.b(source, R.id.rb_alumni_only, "field 'mRbAlumniOnly'", RadioButton.class);
    target.mRgPrivacyType = b_2.b(source, R.id.rg_privacy_type, "field 'mRgPrivacyType'", RadioGroup.class);
    // The toolbar action view is bound under the shared tvToolbarAction id.
    target.mTvToolbarAction = b_2.b(source, R.id.tvToolbarAction, "field 'mTvToolbarAction'", TextView.class);
    target.mLayDeleteSchool = b_2.b(source, R.id.lay_delete_school, "field 'mLayDeleteSchool'", ViewGroup.class);
  }
}
