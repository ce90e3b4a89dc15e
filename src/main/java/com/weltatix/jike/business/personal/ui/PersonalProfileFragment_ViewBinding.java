/*
 * Binds the profile fragment's twelve views: a container, five PersonalSectionLayout sections
 * (medal, basic info, school, industry, bio), and the texts and groups for medals, basic info and
 * school. The constructor sets them in one pass, and a missing id throws before the later fields
 * are set. unbind nulls all twelve and can run only once per binding.
 */
package com.weltatix.jike.business.personal.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weltatix.jike.business.personal.widget.PersonalSectionLayout;

import io.belvinor.jellow.R;

public final class PersonalProfileFragment_ViewBinding implements Unbinder {
  private PersonalProfileFragment target;

  public PersonalProfileFragment_ViewBinding(PersonalProfileFragment target, View source) {
    this.target = target;

    // The container only needs to be some ViewGroup.
    target.layContainer = Utils.findRequiredViewAsType(source, R.id.lay_container, "field 'layContainer'", ViewGroup.class);
    target.layMedal = Utils.findRequiredViewAsType(source, R.id.lay_medal, "field 'layMedal'", PersonalSectionLayout.class);
    // The field layMedalContent reads the plural lay_medals_content id.
    target.layMedalContent = Utils.findRequiredViewAsType(source, R.id.lay_medals_content, "field 'layMedalContent'", ViewGroup.class);
    target.tvMoreMedalsCount = Utils.findRequiredViewAsType(source, R.id.tv_more_medals_count, "field 'tvMoreMedalsCount'", TextView.class);
    // Unlike the other groups here, this one must be a LinearLayout.
    target.layMedalContainer = Utils.findRequiredViewAsType(source, R.id.lay_medal_container, "field 'layMedalContainer'", LinearLayout.class);
    target.layBasicInfo = Utils.findRequiredViewAsType(source, R.id.lay_basic_info, "field 'layBasicInfo'", PersonalSectionLayout.class);
    target.tvBasicInfoTitle = Utils.findRequiredViewAsType(source, R.id.tv_basic_info_title, "field 'tvBasicInfoTitle'", TextView.class);
    target.tvBasicInfoContent = Utils.findRequiredViewAsType(source, R.id.tv_basic_info_content, "field 'tvBasicInfoContent'", TextView.class);
    target.laySchool = Utils.findRequiredViewAsType(source, R.id.lay_school, "field 'laySchool'", PersonalSectionLayout.class);
    target.tvSchoolName = Utils.findRequiredViewAsType(source, R.id.tv_school_name, "field 'tvSchoolName'", TextView.class);
    target.layIndustry = Utils.findRequiredViewAsType(source, R.id.lay_industry, "field 'layIndustry'", PersonalSectionLayout.class);
    target.layBio = Utils.findRequiredViewAsType(source, R.id.lay_bio, "field 'layBio'", PersonalSectionLayout.class);
  }

  @Override
  public void unbind() {
    PersonalProfileFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first so that a repeated unbind fails the null check rather than clearing the fields
    // twice.
    this.target = null;

    target.layContainer = null;
    target.layMedal = null;
    target.layMedalContent = null;
    target.tvMoreMedalsCount = null;
    target.layMedalContainer = null;
    target.layBasicInfo = null;
    target.tvBasicInfoTitle = null;
    target.tvBasicInfoContent = null;
    target.laySchool = null;
    target.tvSchoolName = null;
    target.layIndustry = null;
    target.layBio = null;
  }
}
