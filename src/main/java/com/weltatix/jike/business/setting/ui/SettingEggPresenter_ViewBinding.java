/*
 * Butter Knife binding for the settings presenter. It looks up two ImageViews, ivCreate and
 * ivGuoguo, in the source view, and unbind releases the presenter reference.
 */
package com.weltatix.jike.business.setting.ui;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.belvinor.jellow.R;

public final class SettingEggPresenter_ViewBinding implements Unbinder {
    private SettingEggPresenter target;

    public SettingEggPresenter_ViewBinding(SettingEggPresenter target, View source) {
        this.target = target;

        target.ivCreate = Utils.findRequiredViewAsType(source, R.id.iv_create, "field 'ivCreate'", ImageView.class);
        // Both ids must resolve to ImageView instances, or construction fails.
        target.ivGuoguo = Utils.findRequiredViewAsType(source, R.id.iv_guoguo, "field 'ivGuoguo'", ImageView.class);
    }

    @Override
    public void unbind() {
        SettingEggPresenter target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
    }
}
