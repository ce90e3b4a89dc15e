/*
 * Binds the input views of DebugDesignDialogFragment: seven EditText fields for picture URL, size,
 * title, description and button labels, a fullscreen CheckBox, and a show button. All are looked
 * up under the source view and set back to null on unbind. Lookups run in declaration order. If
 * one fails, the exception leaves the fields before it set and those after it null, so a broken
 * layout gives a fragment with only some fields bound.
 */
package com.weltatix.jike.business.debug.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.belvinor.jellow.R;

public final class DebugDesignDialogFragment_ViewBinding implements Unbinder {
    private DebugDesignDialogFragment target;

    public DebugDesignDialogFragment_ViewBinding(DebugDesignDialogFragment target, View source) {
        this.target = target;

        target.etPic = Utils.findRequiredViewAsType(source, R.id.et_pic, "field 'etPic'", EditText.class);
        // Width and height are plain EditText fields, so any number parsing happens in the
        // fragment, not here.
        target.etPicWidth = Utils.findRequiredViewAsType(source, R.id.et_pic_width, "field 'etPicWidth'", EditText.class);
        target.etPicHeight = Utils.findRequiredViewAsType(source, R.id.et_pic_height, "field 'etPicHeight'", EditText.class);
        target.etTitle = Utils.findRequiredViewAsType(source, R.id.et_title, "field 'etTitle'", EditText.class);
        target.etDescription = Utils.findRequiredViewAsType(source, R.id.et_description, "field 'etDescription'", EditText.class);
        target.etOk = Utils.findRequiredViewAsType(source, R.id.et_ok, "field 'etOk'", EditText.class);
        target.etCancel = Utils.findRequiredViewAsType(source, R.id.et_cancel, "field 'etCancel'", EditText.class);
        target.cbFullscreen = Utils.findRequiredViewAsType(source, R.id.cb_fullscreen, "field 'cbFullscreen'", CheckBox.class);
        // btnShow uses findRequiredView with no cast, so only its presence is checked, not its
        // type.
        target.btnShow = Utils.findRequiredView(source, R.id.btn_show, "field 'btnShow'");
    }

    @Override
    public void unbind() {
        DebugDesignDialogFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Nulling target before the fields means an unbind that fails partway still blocks a
        // second call.
        this.target = null;

        target.etPic = null;
        target.etPicWidth = null;
        target.etPicHeight = null;
        target.etTitle = null;
        target.etDescription = null;
        target.etOk = null;
        target.etCancel = null;
        target.cbFullscreen = null;
        target.btnShow = null;
    }
}
