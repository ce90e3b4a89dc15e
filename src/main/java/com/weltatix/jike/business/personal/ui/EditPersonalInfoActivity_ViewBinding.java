/*
 * Binds the personal info editor's scroll view, avatar and eight PersonalInfoLayout rows into the
 * activity. The superclass constructor runs first. Every lookup is required, so a layout that
 * lacks any of these ids, or holds a different class under one, fails with IllegalStateException
 * before the activity can use the views.
 */
package com.weltatix.jike.business.personal.ui;

import android.view.View;
import android.widget.ImageView;

import androidx.core.widget.NestedScrollView;

import butterknife.internal.Utils;

import com.weltatix.jike.business.personal.widget.PersonalInfoLayout;
import com.weltatix.jike.ui.activity.RgGenericActivity_ViewBinding;

import io.belvinor.jellow.R;

public final class EditPersonalInfoActivity_ViewBinding extends RgGenericActivity_ViewBinding {
  private EditPersonalInfoActivity target;

  public EditPersonalInfoActivity_ViewBinding(EditPersonalInfoActivity target, View source) {
    super(target, source);
    this.target = target;

    // The scroll view must be the AndroidX NestedScrollView type.
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'scrollView'", NestedScrollView.class);
    target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'ivAvatar'", ImageView.class);
    // The eight rows from here on share the PersonalInfoLayout type, and each id must resolve to
    // that class or a subclass.
    target.layScreenName = Utils.findRequiredViewAsType(source, R.id.lay_screen_name, "field 'layScreenName'", PersonalInfoLayout.class);
    target.layBio = Utils.findRequiredViewAsType(source, R.id.lay_bio, "field 'layBio'", PersonalInfoLayout.class);
    target.layGender = Utils.findRequiredViewAsType(source, R.id.lay_gender, "field 'layGender'", PersonalInfoLayout.class);
    target.layRelationship = Utils.findRequiredViewAsType(source, R.id.lay_relationship, "field 'layRelationship'", PersonalInfoLayout.class);
    target.layBirthdayZodiac = Utils.findRequiredViewAsType(source, R.id.lay_birthday_zodiac, "field 'layBirthdayZodiac'", PersonalInfoLayout.class);
    target.layLocation = Utils.findRequiredViewAsType(source, R.id.lay_location, "field 'layLocation'", PersonalInfoLayout.class);
    target.laySchool = Utils.findRequiredViewAsType(source, R.id.lay_school, "field 'laySchool'", PersonalInfoLayout.class);
    target.layIndustry = Utils.findRequiredViewAsType(source, R.id.lay_industry, "field 'layIndustry'", PersonalInfoLayout.class);
  }
}
