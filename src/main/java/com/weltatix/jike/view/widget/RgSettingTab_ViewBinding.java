/*
 * Assigns RgSettingTab's seven view fields from children of a source view by id and clears them
 * again on unbind. ButterKnife.bind in RgSettingTab reaches this constructor at runtime. Each
 * lookup throws, naming the field, if its id is missing or of the wrong type, so the layout must
 * contain all seven ids.
 */
package com.weltatix.jike.view.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.belvinor.jellow.R;

public class RgSettingTab_ViewBinding implements Unbinder {
    private RgSettingTab target;

    public RgSettingTab_ViewBinding(RgSettingTab target, View source) {
        this.target = target;

        target.laySettings = Utils.findRequiredView(source, R.id.lay_settings, "field 'laySettings'");
        target.ivSettingsIcon = Utils.findRequiredViewAsType(source, R.id.iv_settings_icon, "field 'ivSettingsIcon'", ImageView.class);
        target.tvSettingsTitle = Utils.findRequiredViewAsType(source, R.id.tv_settings_title, "field 'tvSettingsTitle'", TextView.class);
        target.tvSettingsTip = Utils.findRequiredViewAsType(source, R.id.tv_settings_tip, "field 'tvSettingsTip'", TextView.class);
        target.swSettings = Utils.findRequiredViewAsType(source, R.id.sw_settings, "field 'swSettings'", SwitchCompat.class);
        target.tvSettingsValue = Utils.findRequiredViewAsType(source, R.id.tv_settings_text, "field 'tvSettingsValue'", TextView.class);
        target.divider = Utils.findRequiredView(source, R.id.divider, "field 'divider'");
    }

    @Override

    public void unbind() {
        RgSettingTab target = this.target;
        // A second unbind throws, because the first one nulled target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After this the widget holds no child views, and any RgSettingTab method that touches a
        // view would hit null.
        target.laySettings = null;
        target.ivSettingsIcon = null;
        target.tvSettingsTitle = null;
        target.tvSettingsTip = null;
        target.swSettings = null;
        target.tvSettingsValue = null;
        target.divider = null;
    }
}
