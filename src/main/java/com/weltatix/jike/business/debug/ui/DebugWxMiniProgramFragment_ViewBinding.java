/*
 * Binds the controls of DebugWxMiniProgramFragment: two RgSettingTab rows, id and path inputs, and
 * an OK button. It sets all five back to null on unbind. The tabs and inputs are checked by type.
 * The button is checked only for presence.
 */
package com.weltatix.jike.business.debug.ui;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weltatix.jike.view.widget.RgSettingTab;

import io.belvinor.jellow.R;

public final class DebugWxMiniProgramFragment_ViewBinding implements Unbinder {
    private DebugWxMiniProgramFragment target;

    public DebugWxMiniProgramFragment_ViewBinding(DebugWxMiniProgramFragment target, View source) {
        this.target = target;

        // Both setting rows must be RgSettingTab instances, or the constructor throws before the
        // text fields are bound.
        target.layWmpPreviewType = Utils.findRequiredViewAsType(source, R.id.lay_wmp_preview_type, "field 'layWmpPreviewType'", RgSettingTab.class);
        target.layWmpDisable = Utils.findRequiredViewAsType(source, R.id.lay_wmp_disable, "field 'layWmpDisable'", RgSettingTab.class);
        target.etId = Utils.findRequiredViewAsType(source, R.id.et_id, "field 'etId'", EditText.class);
        target.etPath = Utils.findRequiredViewAsType(source, R.id.et_path, "field 'etPath'", EditText.class);
        // btnOk is fetched as a plain View, so the button in the layout can be any view class.
        target.btnOk = Utils.findRequiredView(source, R.id.btn_ok, "field 'btnOk'");
    }

    @Override
    public void unbind() {
        DebugWxMiniProgramFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Prevents unbinding twice, which would otherwise quietly null the fields again.
        this.target = null;

        target.layWmpPreviewType = null;
        target.layWmpDisable = null;
        target.etId = null;
        target.etPath = null;
        target.btnOk = null;
    }
}
