/*
 * Butter Knife binding for the settings screen. It looks up each settings row in the source view,
 * and unbind releases the fragment reference.
 */
package com.weltatix.jike.business.setting.ui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weltatix.jike.view.widget.RgSettingTab;

import io.belvinor.jellow.R;

public final class NewSettingFragment_ViewBinding implements Unbinder {
	private NewSettingFragment target;

	public NewSettingFragment_ViewBinding(NewSettingFragment target, View source) {
		this.target = target;

		// Most rows are bound as plain View with no type check. Only layClearCache is required to
		// be an RgSettingTab.
		target.layEditProfile = Utils.findRequiredView(source, R.id.lay_edit_profile, "field 'layEditProfile'");
		target.layMyCollects = Utils.findRequiredView(source, R.id.lay_my_collects, "field 'layMyCollects'");
		target.layAvatarGreet = Utils.findRequiredView(source, R.id.lay_avatar_greet, "field 'layAvatarGreet'");
		target.layLogout = Utils.findRequiredView(source, R.id.lay_logout, "field 'layLogout'");
		target.layPrivate = Utils.findRequiredView(source, R.id.lay_private, "field 'layPrivate'");
		target.layClearCache = Utils.findRequiredViewAsType(source, R.id.lay_clear_cache, "field 'layClearCache'", RgSettingTab.class);
		// These two ids are camel-cased, unlike the snake_case ids above, and must match the
		// layout exactly.
		target.layUserAgreement = Utils.findRequiredView(source, R.id.layUserAgreement, "field 'layUserAgreement'");
		target.layPrivacyPolicy = Utils.findRequiredView(source, R.id.layPrivacyPolicy, "field 'layPrivacyPolicy'");
	}

    @Override
    public void unbind() {
        NewSettingFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
    }
}
